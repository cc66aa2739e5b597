/* fox.sdk: the page side of the JS bridge. fox.call(classname, action, data, callback) sends
 * {classname, action, data, callbackid} to window.__FOX_NATIVE_CALL__.call; the native answers
 * through window.__FOX_NATIVE_EVAL__(callbackid, {status, message, payload}). */
(function (root, factory) {
    if (typeof define === 'function' && define.amd) {
        define([], factory);
    } else if (typeof module === 'object' && module.exports) {
        module.exports = factory();
    } else {
        root.fox = factory();
    }
}(typeof self !== 'undefined' ? self : this, function () {
    var callbacks = {};
    var seq = 0;

    window.__FOX_NATIVE_EVAL__ = function (callbackid, result) {
        var cb = callbacks[callbackid];
        if (!cb) {
            return;
        }
        // "1" is progress or an event: the callback stays for the next reply
        if (!result || result.status !== '1') {
            if (!cb.keep) {
                delete callbacks[callbackid];
            }
        }
        cb.fn(result);
    };

    function call(classname, action, data, callback) {
        var callbackid = 'fox_cb_' + (++seq);
        if (typeof callback === 'function') {
            callbacks[callbackid] = {
                fn: callback,
                keep: /^(addEventListener|watchPosition)$/.test(action)
            };
        }
        if (data !== undefined && data !== null && typeof data !== 'string') {
            data = JSON.stringify(data);
        }
        window.__FOX_NATIVE_CALL__.call(JSON.stringify({
            classname: classname,
            action: action,
            data: data === null ? undefined : data,
            callbackid: callbackid
        }));
        return callbackid;
    }

    return {call: call};
}));
