/*
 * Builds a WXLaunchMiniProgram request from the page's JSON, whose appId ActionsCreator filled in.
 * It sends the request through an IWXAPI created for that id and answers {"sent": ...} with
 * sendReq's result. It returns on every other type, so it can share a dispatcher map with
 * AppStore.
 */
package cn.calsaza.hnbusiness.business.store;

import cn.calsaza.hnbusiness.business.actions.base.Action;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Opens a WeChat mini program through the WeChat SDK; the page learns whether it was sent. */
public class WeChatStore implements Store {

    @Override
    public void onAction(Action action) {
        if (!"redirectWXMiniProgram".equals(action.type)) return;
        JSONObject data = Action.json(action.data);
        IWXAPI api = WXAPIFactory.createWXAPI(action.activity, data.getString("appId"));
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = data.getString("userName");
        req.path = data.getString("path");
        // getIntValue gives 0 when the key is missing.
        req.miniprogramType = data.getIntValue("miniprogramType");
        JSONObject answer = new JSONObject();
        answer.put("sent", api.sendReq(req));
        action.callback.onCallBack(answer.toJSONString());
    }
}
