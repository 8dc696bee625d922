// The platform layer, plainest form: the web timer and alert globals on top of the native plugins.
globalThis.setTimeout = function (fn, delay) { return Platform.timerPlugin.setTimeout(fn, delay || 0); };
globalThis.clearTimeout = function (id) { return Platform.timerPlugin.clearTimeout(id); };
globalThis.setInterval = function (fn, delay) { return Platform.timerPlugin.setInterval(fn, delay || 0); };
globalThis.clearInterval = function (id) { return Platform.timerPlugin.clearInterval(id); };
globalThis.requestIdleCallback = function (fn) { return Platform.timerPlugin.requestIdleCallback(fn); };
globalThis.cancelIdleCallback = function (id) { return Platform.timerPlugin.cancelIdleCallback(id); };
globalThis.alert = function (title, message) { Platform.alertPlugin.alert(String(title), message == null ? '' : String(message)); };
