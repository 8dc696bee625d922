// The mini-app framework, plainest form: the MaxAPI object that the native modules fill, the
// channel on which the runtime pushes data to JS, and the runtime's log switch.
globalThis.MaxAPI = {};

var dataStreamListeners = {};

// Registers a listener for one kind of pushed data, e.g. "onLanguageChange".
globalThis.onDataStream = function (name, listener) {
  dataStreamListeners[name] = listener;
};

globalThis.__private__DataStreamOutput = function (name) {
  var listener = dataStreamListeners[name];
  if (listener) {
    listener.apply(null, Array.prototype.slice.call(arguments, 1));
  }
};

globalThis.__private_enableLog = function () {
  globalThis._DEBUG_ = true;
};

globalThis.__private_disableLog = function () {
  globalThis._DEBUG_ = false;
};
