//@qjs module dist/pages/index.mjs
// The launcher page: a title and a line of text that a tap changes.
import { app } from '../app.mjs';

let taps = 0;

Platform.renderPlugin.create({
  id: 'root',
  type: 'column',
  name: 'root',
  condition: true,
  props: {},
  style: { width: '100%', height: '100%', padding: 24, backgroundColor: '#FFFFFF' },
  eventMap: {},
  children: [
    {
      id: 'title', type: 'Text', name: 'title', condition: true,
      props: { children: app.name }, style: { fontSize: 32, color: '#1F1F1F' }, eventMap: {}
    },
    {
      id: 'hint', type: 'Text', name: 'hint', condition: true,
      props: { children: 'Tap here' }, style: { fontSize: 20, color: '#595959', margin: '16 0 0 0' },
      eventMap: {
        onClick: function () {
          taps++;
          Platform.renderPlugin.setProp('hint', 'children', 'Tapped ' + taps + ' times');
        }
      }
    }
  ],
  onReady: function () { console.log('index: ready'); },
  onShow: function () { console.log('index: show'); },
  onHide: function () { console.log('index: hide'); },
  onUnload: function () { console.log('index: unload'); }
});
