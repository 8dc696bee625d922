// Stand-in for the QuickJS wrapper's context, handing the work to a GraalJS (js-language) Context.
package com.whl.quickjs.wrapper;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Engine;
import org.graalvm.polyglot.PolyglotException;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;
import org.graalvm.polyglot.io.FileSystem;
import org.graalvm.polyglot.io.IOAccess;
import org.graalvm.polyglot.proxy.ProxyExecutable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessMode;
import java.nio.file.DirectoryStream;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * One JS context, used from the thread that created it.
 * <p>
 * "Bytecode" (compile, execute, ModuleLoader.getModuleBytecode) is UTF-8 JS source. It may start
 * with the header line {@code //@qjs script NAME} or {@code //@qjs module NAME} (a JS comment, so
 * the bytes stay valid source); compile() writes {@code //@qjs script unknown.js}. Without a header
 * execute() runs the bytes as a classic script when they parse as one, else as an ES module, named
 * "unknown.js" either way: so plain .js and .mjs files work as compiled assets.
 * <p>
 * ES modules: a module named N has the path "/N". GraalJS resolves an import "spec" in it with
 * resolveSibling on that path, which gives the pair (N, spec) to the file system below; it becomes
 * the module moduleNormalizeName(N, spec), whose code is read from the ModuleLoader.
 */
public class QuickJSContext {

    private static final String UNKNOWN_FILE = "unknown.js";
    private static final String HEADER = "//@qjs ";
    private static final String HELPERS = "(function (global) {\n"
            + "  const ids = new WeakMap();\n"
            + "  let next = 0;\n"
            + "  const json = a => { try { return JSON.stringify(a); } catch (e) { return String(a); } };\n"
            + "  const text = a => typeof a === 'string' ? a : a instanceof Error ? String(a.stack || a)\n"
            + "      : a !== null && typeof a === 'object' ? json(a) : String(a);\n"
            + "  return {\n"
            + "    global,\n"
            + "    id: o => { let id = ids.get(o); if (id === undefined) { id = ++next; ids.set(o, id); } return id; },\n"
            + "    keys: o => Object.keys(o),\n"
            + "    string: o => String(o),\n"
            + "    stringify: o => JSON.stringify(o),\n"
            + "    parse: s => JSON.parse(s),\n"
            + "    parseJSON: s => { try { const o = JSON.parse(s); return o !== null && typeof o === 'object' ? o : null; } catch (e) { return null; } },\n"
            + "    call: (f, self, ...args) => Reflect.apply(f, self, args),\n"
            + "    wrap: f => function (...args) { return f(...args); },\n"
            + "    raise: (message, error) => { throw error ? new Error(message) : message; },\n"
            + "    console: out => ['log', 'info', 'warn', 'error', 'debug'].forEach(level =>\n"
            + "        global.console[level] = (...args) => out(level, args.map(text).join(' ')))\n"
            + "  };\n"
            + "})(globalThis)";
    private static Engine engine;

    private final long threadId = Thread.currentThread().getId();
    private final Context context;
    private final Value helpers;
    private Console console;
    private ModuleLoader moduleLoader;
    private JSObject globalObject;
    private boolean destroyed;
    private int callDepth;
    private String pendingError;

    private QuickJSContext() {
        context = Context.newBuilder("js").engine(engine())
                .allowIO(IOAccess.newBuilder().fileSystem(new Modules()).build())
                .allowExperimentalOptions(true)
                .option("js.esm-bare-specifier-relative-lookup", "true")
                .build();
        helpers = context.eval(Source.newBuilder("js", HELPERS, "native").buildLiteral());
        helpers.getMember("console").execute((ProxyExecutable) args -> {
            log(args[0].asString(), args[1].asString());
            return null;
        });
    }

    /** One engine for all contexts: it keeps parsed code, so later contexts start faster. */
    private static synchronized Engine engine() {
        if (engine == null) {
            engine = Engine.newBuilder("js").option("engine.WarnInterpreterOnly", "false").build();
        }
        return engine;
    }

    public static QuickJSContext create() {
        return new QuickJSContext();
    }

    public void setConsole(Console console) {
        this.console = console;
    }

    private void log(String level, String text) {
        if (console == null) {
            return;
        }
        switch (level) {
            case "info":
                console.info(text);
                break;
            case "warn":
                console.warn(text);
                break;
            case "error":
                console.error(text);
                break;
            default:
                console.log(text);
        }
    }

    /** GraalJS runs JS on the calling thread's own stack, so there is no separate limit to set. */
    public void setMaxStackSize(int size) {
    }

    /** The JVM heap is the limit; GraalJS's community edition has no per-context one. */
    public void setMemoryLimit(int size) {
    }

    /** Garbage is collected by the JVM. */
    public void runGC() {
    }

    public long getCurrentThreadId() {
        return threadId;
    }

    public void setModuleLoader(ModuleLoader moduleLoader) {
        this.moduleLoader = moduleLoader;
    }

    public ModuleLoader getModuleLoader() {
        return moduleLoader;
    }

    public JSObject getGlobalObject() {
        check();
        if (globalObject == null) {
            globalObject = new JSObject(this, helpers.getMember("global"));
        }
        return globalObject;
    }

    public JSObject createNewJSObject() {
        return parseJSON("{}");
    }

    public JSArray createNewJSArray() {
        return (JSArray) parse("[]");
    }

    public Object parse(String json) {
        check();
        return run(() -> helper("parse").execute(json));
    }

    /** Text that is not a JSON object or array gives null: the callers then keep the text as it is. */
    public JSObject parseJSON(String json) {
        check();
        return (JSObject) run(() -> helper("parseJSON").execute(json));
    }

    public Object evaluate(String script) {
        check();
        return run(() -> context.eval(source(script, UNKNOWN_FILE, false)));
    }

    public Object evaluateModule(String script, String moduleName) {
        check();
        return run(() -> context.eval(source(script, moduleName, true)));
    }

    /** Checks the script's syntax and returns it as bytes for execute() (see the class comment). */
    public byte[] compile(String script) {
        check();
        try {
            context.parse(source(script, UNKNOWN_FILE, false));
        } catch (PolyglotException e) {
            throw error(e);
        }
        // QuickJS's own compile returns binary bytecode, which is run later without parsing the
        // source again. Here the bytes are the header plus the source text, so execute() parses
        // the script a second time.
        return (HEADER + "script " + UNKNOWN_FILE + "\n" + script).getBytes(StandardCharsets.UTF_8);
    }

    public Object execute(byte[] code) {
        if (code == null) {
            throw new NullPointerException("Bytecode cannot be null");
        }
        check();
        String script = new String(code, StandardCharsets.UTF_8);
        String kind = null;
        String name = UNKNOWN_FILE;
        if (script.startsWith(HEADER)) {
            int end = script.indexOf('\n');
            String[] header = script.substring(HEADER.length(), end < 0 ? script.length() : end).trim().split(" ", 2);
            kind = header[0];
            name = header.length > 1 ? header[1] : name;
        }
        if (!"module".equals(kind)) {
            Value parsed = null;
            try {
                parsed = context.parse(source(script, name, false));
            } catch (PolyglotException e) {
                if (kind != null || !e.isSyntaxError()) {
                    throw error(e);
                }
            }
            if (parsed != null) {
                return run(parsed::execute);
            }
        }
        String moduleName = name;
        return run(() -> context.eval(source(script, moduleName, true)));
    }

    /**
     * Raises a JS exception. Inside a Java function called from JS it is thrown in JS when that
     * function returns, and this method returns normally; elsewhere it throws a QuickJSException.
     */
    public void throwJSException(String message) {
        if (callDepth > 0 && Thread.currentThread().getId() == threadId) {
            pendingError = message;
        } else {
            throw new QuickJSException(message);
        }
    }

    public void destroy() {
        check();
        destroyed = true;
        context.close();
    }

    boolean isDestroyed() {
        return destroyed;
    }

    void check() {
        if (destroyed) {
            throw new QuickJSException("Can not called this after QuickJSContext was destroyed!");
        }
        if (Thread.currentThread().getId() != threadId) {
            throw new QuickJSException("Must be call same thread in QuickJSContext.create!");
        }
    }

    Value helper(String name) {
        return helpers.getMember(name);
    }

    /** A module gets a path, so that its imports resolve against its name. */
    private Source source(String script, String name, boolean module) {
        if (!module) {
            return Source.newBuilder("js", script, name).buildLiteral();
        }
        return Source.newBuilder("js", new File(path(name))).content(script).name(name)
                .mimeType("application/javascript+module").buildLiteral();
    }

    private Object run(Supplier<Value> work) {
        try {
            return toJava(work.get(), null);
        } catch (PolyglotException e) {
            throw error(e);
        }
    }

    Object call(Value function, Value self, Object... args) {
        check();
        Object[] all = new Object[args.length + 2];
        all[0] = function;
        all[1] = self;
        for (int i = 0; i < args.length; i++) {
            all[i + 2] = toJS(args[i]);
        }
        return run(() -> helper("call").execute(all));
    }

    /** An uncaught JS error: the message is the error's stack (its text and frames) when it has one. */
    private QuickJSException error(PolyglotException e) {
        Value thrown = e.isGuestException() ? e.getGuestObject() : null;
        Value stack = thrown != null && thrown.hasMembers() ? thrown.getMember("stack") : null;
        String message = stack != null && stack.isString() ? stack.asString() : e.getMessage();
        QuickJSException exception = new QuickJSException(message);
        exception.initCause(e);
        return exception;
    }

    /**
     * JS to Java: null and undefined to null, then Boolean, String, Integer (Long when it does not
     * fit, Double when not integral), JSFunction, JSArray, JSObject. self is the object a function
     * was read from, its this when called.
     */
    Object toJava(Value value, Value self) {
        if (value == null || value.isNull()) {
            return null;
        }
        if (value.isBoolean()) {
            return value.asBoolean();
        }
        if (value.isString()) {
            return value.asString();
        }
        if (value.isNumber()) {
            if (value.fitsInInt()) {
                return value.asInt();
            }
            if (value.fitsInLong()) {
                return value.asLong();
            }
            return value.asDouble();
        }
        if (value.isHostObject()) {
            return value.asHostObject();
        }
        if (value.canExecute()) {
            return new JSFunction(this, value, self);
        }
        if (value.hasArrayElements()) {
            return new JSArray(this, value);
        }
        return new JSObject(this, value);
    }

    /** Java to JS: a handle gives its JS value, a JSCallFunction becomes a JS function, the rest passes. */
    Object toJS(Object object) {
        if (object instanceof JSObject) {
            return ((JSObject) object).value;
        }
        if (object instanceof JSCallFunction) {
            JSCallFunction function = (JSCallFunction) object;
            return helper("wrap").execute((ProxyExecutable) args -> callBack(function, args));
        }
        return object;
    }

    /**
     * Runs a Java function for JS. An exception it throws, or a throwJSException it made, is thrown
     * in JS (a JS error that passed through Java as itself). A JSObject it returns is handed over
     * to JS, so its handle loses a reference.
     */
    private Object callBack(JSCallFunction function, Value[] args) {
        Object[] javaArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            javaArgs[i] = toJava(args[i], null);
        }
        Object result;
        callDepth++;
        try {
            result = function.call(javaArgs);
        } catch (RuntimeException e) {
            pendingError = null;
            Throwable jsError = e instanceof PolyglotException ? e : e.getCause();
            if (jsError instanceof PolyglotException && ((PolyglotException) jsError).isGuestException()) {
                throw (PolyglotException) jsError;
            }
            throw raise(e instanceof QuickJSException ? e.getMessage() : e.toString(), true);
        } finally {
            callDepth--;
        }
        if (pendingError != null) {
            String message = pendingError;
            pendingError = null;
            throw raise(message, false);
        }
        if (result instanceof JSObject) {
            ((JSObject) result).release();
        }
        return toJS(result);
    }

    /** Throws a JS Error (or, with error false, the bare message) into the JS that called Java. */
    private PolyglotException raise(String message, boolean error) {
        try {
            helper("raise").execute(message, error);
        } catch (PolyglotException e) {
            return e;
        }
        throw new IllegalStateException();
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String path(String moduleName) {
        return "/" + moduleName;
    }

    /** Module files, named as in the class comment, and read from the ModuleLoader. */
    private class Modules implements FileSystem {

        @Override
        public Path parsePath(URI uri) {
            return parsePath(uri.getPath());
        }

        @Override
        public Path parsePath(String path) {
            return path.startsWith("/") ? module(path.substring(1)) : Path.of(path);
        }

        /**
         * The path of a module, kept as it is (GraalJS normalizes the paths it is given). Its
         * resolveSibling(spec) gives "~" + urlencoded(N) + "~" + urlencoded(spec).
         */
        private Path module(String name) {
            Path plain = Path.of(path(name));
            return (Path) Proxy.newProxyInstance(null, new Class<?>[] {Path.class}, (self, method, args) -> {
                switch (method.getName()) {
                    case "toString":
                        return path(name);
                    case "equals":
                        return args[0] != null && path(name).equals(args[0].toString());
                    case "hashCode":
                        return path(name).hashCode();
                    case "normalize":
                        return self;
                    case "resolveSibling":
                        return Path.of("~" + encode(name) + "~" + encode(args[0].toString()));
                    default:
                        try {
                            return method.invoke(plain, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                }
            });
        }

        @Override
        public Path toAbsolutePath(Path path) {
            return path;
        }

        /** A module path stays; an import becomes the path of the module it names. */
        @Override
        public Path toRealPath(Path path, LinkOption... options) throws IOException {
            String text = path.toString();
            if (text.startsWith("/")) {
                return path;
            }
            String[] parts = text.split("~", -1);
            return parts.length == 3
                    ? module(loader().moduleNormalizeName(decode(parts[1]), decode(parts[2])))
                    : module(loader().moduleNormalizeName("", text));
        }

        @Override
        public SeekableByteChannel newByteChannel(Path path, Set<? extends OpenOption> options, FileAttribute<?>... attrs) throws IOException {
            String name = toRealPath(path).toString().substring(1);
            ModuleLoader loader = loader();
            byte[] bytes = loader.isBytecodeMode() ? loader.getModuleBytecode(name)
                    : loader.getModuleStringCode(name).getBytes(StandardCharsets.UTF_8);
            return new SeekableByteChannel() {
                private int position;

                @Override
                public int read(ByteBuffer dst) {
                    if (position >= bytes.length) {
                        return -1;
                    }
                    int n = Math.min(dst.remaining(), bytes.length - position);
                    dst.put(bytes, position, n);
                    position += n;
                    return n;
                }

                @Override
                public int write(ByteBuffer src) {
                    throw new NonWritableChannelException();
                }

                @Override
                public long position() {
                    return position;
                }

                @Override
                public SeekableByteChannel position(long newPosition) {
                    position = (int) newPosition;
                    return this;
                }

                @Override
                public long size() {
                    return bytes.length;
                }

                @Override
                public SeekableByteChannel truncate(long size) {
                    throw new NonWritableChannelException();
                }

                @Override
                public boolean isOpen() {
                    return true;
                }

                @Override
                public void close() {
                }
            };
        }

        private ModuleLoader loader() throws IOException {
            if (moduleLoader == null) {
                throw new IOException("The moduleLoader can not be null!");
            }
            return moduleLoader;
        }

        /** Every module path is there: a missing module is reported by the loader when it is read. */
        @Override
        public void checkAccess(Path path, Set<? extends AccessMode> modes, LinkOption... linkOptions) {
        }

        @Override
        public Map<String, Object> readAttributes(Path path, String attributes, LinkOption... options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void createDirectory(Path dir, FileAttribute<?>... attrs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void delete(Path path) {
            throw new UnsupportedOperationException();
        }

        @Override
        public DirectoryStream<Path> newDirectoryStream(Path dir, DirectoryStream.Filter<? super Path> filter) {
            throw new UnsupportedOperationException();
        }
    }

    public interface Console {
        void log(String info);

        void info(String info);

        void warn(String info);

        void error(String info);
    }

    /** A loader of module source text. */
    public abstract static class DefaultModuleLoader extends ModuleLoader {

        @Override
        public boolean isBytecodeMode() {
            return false;
        }

        @Override
        public byte[] getModuleBytecode(String moduleName) {
            return null;
        }
    }
}
