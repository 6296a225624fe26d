/*
 * Holds one device message envelope and converts it to and from JSON. comparseFormJson copies the
 * top-level string fields and then builds a Data from the nested "data" object; compose2Json and
 * toString go the other way, nesting Data.toJson under "data". Data is an inner class that reads
 * the enclosing payload's action: when it equals "property.get", params is treated as a JSON
 * array, otherwise as a JSON object. So action must be set before a Data is parsed or serialized.
 * params and payload are kept as JSON text rather than as parsed objects.
 */
package com.iflytek.xiot.client.param;

import android.text.TextUtils;

import com.iflytek.xiot.client.util.XiotLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiotPayload {
    private static final String TAG = XiotPayload.class.getSimpleName();
    private String action;
    private Data data;
    private String dName;
    private String mid;
    private String obj;
    private String pKey;
    private String version;

    /**
     * Inner (non-static) class, so each Data is tied to the XiotPayload whose action decides the
     * shape of params.
     */
    public class Data {
        private String event;
        private String identifer;
        private String msg;
        private String params;
        private String payload;
        private String ret;

        public Data() {
        }

        /**
         * Missing string keys become "" through optString, and a missing "ret" becomes "0" through
         * optInt, so a parsed Data never holds null for these four fields.
         */
        public void comparseFromJson(JSONObject data) {
            this.setEvent(data.optString("event"));
            this.setIdentifer(data.optString("identifer"));
            this.setRet(String.valueOf(data.optInt("ret")));
            this.setMsg(data.optString("msg"));
            // A "property.get" message carries params as an array, every other action as an
            // object; if the value has the other shape, the opt call returns null and params stays
            // unset.
            if (!XiotPayload.this.action.equals("property.get")) {
                JSONObject params = data.optJSONObject("params");
                if (params != null) {
                    this.setParams(params.toString());
                }
            } else {
                JSONArray paramsArray = data.optJSONArray("params");
                if (paramsArray != null) {
                    this.setParams(paramsArray.toString());
                }

            }

            // Only an object value is kept; a payload of any other JSON type is dropped.
            JSONObject payLoad = data.optJSONObject("payload");
            if (payLoad != null) {
                setPayload(payLoad.toString());
            }

        }

        public String getEvent() {
            return this.event;
        }

        public String getIdentifer() {
            return this.identifer;
        }

        public String getMsg() {
            return this.msg;
        }

        public String getParams() {
            return this.params;
        }

        public String getPayload() {
            return this.payload;
        }

        public String getRet() {
            return this.ret;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public void setIdentifer(String identifer) {
            this.identifer = identifer;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setParams(String params) {
            this.params = params;
        }

        public void setPayload(String payload) {
            this.payload = payload;
        }

        public void setRet(String ret) {
            this.ret = ret;
        }

        /**
         * Empty or null fields are left out of the output. Because parsing turns a missing ret
         * into "0", a parsed-then-rebuilt Data writes "ret":0 even if the input had no ret.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                if (!TextUtils.isEmpty(this.event)) {
                    json.put("event", this.event);
                }
                if (!TextUtils.isEmpty(this.identifer)) {
                    json.put("identifer", this.identifer);
                }
                if (!TextUtils.isEmpty(this.ret)) {
                    json.put("ret", Integer.valueOf(ret));
                }
                if (!TextUtils.isEmpty(this.msg)) {
                    json.put("msg", this.msg);
                }
                if (!TextUtils.isEmpty(this.payload)) {
                    // payload and params are stored as text, so they are parsed back here; a
                    // JSONException jumps to the catch, and the keys already put are still
                    // returned.
                    json.putOpt("payload", new JSONObject(this.payload));
                }
                if (!TextUtils.isEmpty(this.params)) {
                    // Mirrors the array/object choice made in comparseFromJson, using the same
                    // action check.
                    json.putOpt("params", "property.get".equals(XiotPayload.this.action)
                            ? new JSONArray(this.params) : new JSONObject(this.params));
                }
            } catch (JSONException ex) {
                XiotLog.d(TAG, "compose data failed");
            }
            return json;
        }
    }

    public XiotPayload() {
    }

    /**
     * A null argument leaves every field unchanged.
     */
    public void comparseFormJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.setMid(jsonObject.optString("mid"));
            this.setVersion(jsonObject.optString("version"));
            this.setpKey(jsonObject.optString("pKey"));
            this.setObj(jsonObject.optString("obj"));
            // action is set before the Data is parsed on the next lines, because
            // Data.comparseFromJson reads it to choose how params is read.
            this.setAction(jsonObject.optString("action"));
            this.setdName(jsonObject.optString("dName"));
            // A Data is always attached, even when "data" is absent, so getData is non-null after
            // any non-null parse.
            Data data = new Data();
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if (dataJson != null) {
                data.comparseFromJson(dataJson);
            }
            this.setData(data);
        }

    }

    public JSONObject compose2Json() {
        JSONObject json = new JSONObject();
        try {
            json.put("mid", mid);
            json.put("version", version);
            json.put("pKey", pKey);
            json.put("dName", dName);
            json.put("obj", obj);
            json.put("action", action);
            // data must already be set here, either by comparseFormJson or setData.
            json.put("data", data.toJson());
        } catch (JSONException ex) {
            XiotLog.e(TAG, "compose2Json", ex);
        }
        return json;
    }

    public String getAction() {
        return this.action;
    }

    public Data getData() {
        return this.data;
    }

    public String getMid() {
        return this.mid;
    }

    public String getObj() {
        return this.obj;
    }

    public String getVersion() {
        return this.version;
    }

    public String getdName() {
        return this.dName;
    }

    public String getpKey() {
        return this.pKey;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public void setpKey(String pKey) {
        this.pKey = pKey;
    }

    @Override
    public String toString() {
        // Serializes through compose2Json, so logging a payload shows the same JSON that would be
        // sent.
        return this.compose2Json().toString();
    }
}
