//@qjs module dist/appWorker.mjs
// The app worker: runs without a page and hears the runtime's pushes.
globalThis.onDataStream('onLanguageChange', function (lang) {
  console.log('appWorker: language ' + lang);
});
console.log('appWorker: started');
