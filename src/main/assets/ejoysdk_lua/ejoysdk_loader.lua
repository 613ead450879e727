-- Loaded by EjoySDK.initLuaLoader: defines the Lua functions the Java side calls back, each
-- recording what it was given in ejoysdk_callbacks.
ejoysdk_callbacks = {}

local function recorder(method)
    return function(cbid, msg, chunk)
        ejoysdk_callbacks[#ejoysdk_callbacks + 1] = { method = method, cbid = cbid, msg = msg, chunk = chunk }
    end
end

for _, method in ipairs({ "APP_EVENT", "UNISDK", "UNISDK_EVENT", "ASYNC_CALL", "WEBVIEW_EVENT", "GPB_EVENT" }) do
    _G[method] = recorder(method)
end

return "ejoysdk loader ready"
