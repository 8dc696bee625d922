// V1 helpers for function code: response headers of the local HTTP API.
max.response = {
    setHeader: function (name, value) {
        responseHeaderData.push({name: name, value: String(value)});
    }
};
