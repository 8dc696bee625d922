/*
 * Uses one page, then a second, to check that cache, storage and event-bus state is shared between
 * pages, that file calls stay inside their base directory, and that time calls agree with
 * SimpleDateFormat in the JVM's default zone. Preferences written under the old keys before launch
 * must show up in storage. Every step is driven by script through eval, with asynchronous file
 * answers collected in globalThis.log.
 */
package com.sunmi.android.elephant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.sunmi.max.app.MaxTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Pages use cache, storage (with the old preferences migrated), files, time and the event bus. */
@RunWith(RobolectricTestRunner.class)
public class StorageFilesAppTest {

    @Test
    public void pagesKeepValuesWriteFilesFormatTimeAndSendEvents() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Old preferences: a JSON object of kept values under _MEMORYKEY and a token under
        // __token__; after launch, storage returns old, name and __token__ from them.
        context.getSharedPreferences("tiny_share_prefs", Context.MODE_PRIVATE).edit()
                .putString("_MEMORYKEY", "{\"old\":{\"a\":[1]},\"name\":\"v\"}").putString("__token__", "tok").commit();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MaxTestApp app = MaxTestApp.launch();
        // Changes to what cache.get returns are not kept: the push of 3 is lost and 'o' later
        // reads {a:[1,2]}. The forEach stores each even index as a key with the value after it;
        // 'r' is then removed.
        app.eval("MaxAPI.cache.set('o', {a: [1, 2]}); MaxAPI.cache.get('o').a.push(3); MaxAPI.cache.set('n', 5);"
                + "MaxAPI.cache.set('gone', 'x'); MaxAPI.cache.remove('gone');"
                + "['i', 7, 'd', 1.5, 'b', true, 's', 'x', 'o', {k: [1]}, 'r', 1].forEach((v, i, a) => i % 2 || MaxAPI.storage.set(v, a[i + 1]));"
                + "MaxAPI.storage.remove('r');"
                + "MaxAPI.event.register('ping', [v => MaxAPI.cache.set('got', 'first page: ' + v)])");

        // files: create, append, read, exists, delete; a name escaping the base directory is refused
        app.eval("globalThis.log = []; const steps = [['create', {content: 'ab'}], ['append', {content: 'cd'}], ['read'],"
                + " ['exists'], ['delete'], ['exists'], ['read', {name: '../../x.txt'}], ['create', {name: '../../../x.txt', content: 'z'}]];"
                + "const run = i => i < steps.length && MaxAPI.file[steps[i][0]](Object.assign({path: 'docs', name: 'a.txt',"
                + " success: v => { log.push(String(v)); run(i + 1) }, fail: e => { log.push('fail ' + e); run(i + 1) }}, steps[i][1]));"
                + "run(0)");
        app.evalUntil("log.length == 8 ? JSON.stringify(log) : null", 20000);
        assertEquals("[\"true\",\"true\",\"abcd\",\"true\",\"true\",\"false\",\"fail file not exist\","
                + "\"fail file create fail, please check your path or name\"]", app.eval("JSON.stringify(log)"));

        // Expected values come from SimpleDateFormat in the default zone: epoch 0 formatted, and
        // 2024-01-02 parsed to milliseconds; unparsable text gives -1, and a time that is not a
        // number gives the error string.
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(0));
        long parsed = new SimpleDateFormat("yyyyMMdd").parse("20240102").getTime();
        assertEquals("[\"" + format + "\"," + parsed + ",-1,\"parameter error: pattern=yyyynumber=x\",true,\""
                        + new SimpleDateFormat("yyyy").format(new Date()) + "\"]",
                app.eval("const now = MaxAPI.time.now(); JSON.stringify([MaxAPI.time.format('yyyy-MM-dd HH:mm', 0),"
                        + " MaxAPI.time.parse('yyyyMMdd', '20240102'), MaxAPI.time.parse('yyyy', 'x'), MaxAPI.time.format('yyyy', 'x'),"
                        + " Math.abs(now.unixMilli() - Date.now()) < 5000, now.format('yyyy')])"));

        // a second page reads what the first kept and sends it an event
        app.openPage("second", MaxTestApp.textPage("second"));
        // One send reaches both the first page's ping handler and this page's.
        app.eval("MaxAPI.event.register('ping', [v => globalThis.mine = v]); MaxAPI.event.send('ping', 'hi')");
        assertEquals("first page: hi", app.evalUntil("MaxAPI.cache.get('got')", 10000));
        assertEquals("hi", app.evalUntil("globalThis.mine", 10000));
        assertEquals("[{\"a\":[1,2]},5,null,7,1.5,true,\"x\",{\"k\":[1]},null,{\"a\":[1]},\"v\",\"tok\"]",
                app.eval("JSON.stringify([MaxAPI.cache.get('o'), MaxAPI.cache.get('n'), MaxAPI.cache.get('gone'),"
                        + " ...['i', 'd', 'b', 's', 'o', 'r', 'old', 'name', '__token__'].map(k => MaxAPI.storage.get(k))])"));
        // After unregister, 'again' must not reach this page, so mine stays "hi"; the 500 ms pump
        // gives any stray delivery time to show before the cleared values are checked.
        app.eval("MaxAPI.event.unregister('ping'); MaxAPI.event.send('ping', 'again'); MaxAPI.storage.clear(); MaxAPI.cache.clear()");
        MaxTestApp.pump(500);
        assertEquals("[\"hi\",null,null]", app.eval("JSON.stringify([globalThis.mine, MaxAPI.cache.get('got'), MaxAPI.storage.get('s')])"));
    }
}
