// V1 engine globals. The engine fills max.context and globalObj before each call, reads
// responseHeaderData after it, looks functions up under max.biz, and calls
// max.private.clearContext when the call is over.
var globalObj = {};
var responseHeaderData = [];
var max = {
    biz: {},
    domain: {},
    context: {},
    engineConfig: {},
    private: {
        clearContext: function () {
            responseHeaderData.length = 0;
            max.engineConfig = {};
            delete max.stepDebuggingStackInfo;
        }
    }
};
// An API answers {ret: 'throw_error', resultMsg} when it failed: that becomes a JS error.
max.private.check = function (result) {
    if (result !== null && typeof result === 'object' && result.ret === 'throw_error') {
        throw new Error(result.resultMsg);
    }
    return result;
};
// arity: the API reads that many arguments, the ones left out come as null (undefined).
max.private.api = function (name, arity) {
    return function () {
        var args = Array.prototype.slice.call(arguments);
        args.length = Math.max(args.length, arity || 0);
        return max.private.check(globalThis[name].apply(null, args));
    };
};
