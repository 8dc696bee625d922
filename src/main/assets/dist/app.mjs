//@qjs module dist/app.mjs
// App-wide values shared by the pages.
export const app = {
  name: 'MAX demo'
};
