/*
 * Sends one order request to the union server's pay endpoint and wraps the reply.
 */
package com.obvadex.union.task;

import com.obvadex.union.link.AbsSdkPlugin;
import com.obvadex.union.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 向联运服务器申请支付订单。
 */
public class PayRequestBuilder {

    /**
     * @return 服务器应答；服务器不可达时为 null
     */
    public AbsSdkPlugin.PayResponse request(String channelCode, long gameId, int price, String priceUnitDesc,
                                            String orderId, String serverId, String roleId, String roleName,
                                            String serverName, String ext1, String ext2, String payInfoJson,
                                            int userType, int alipayInstalled, int wechatInstalled, int emulator) {
        // Each argument becomes one form field under a fixed name. HttpUtils sends null strings as
        // empty values, and the three trailing int flags go out as given, for example emulator=1.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channel", channelCode);
        params.put("game_id", gameId);
        params.put("price", price);
        params.put("price_unit_desc", priceUnitDesc);
        params.put("order_id", orderId);
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("server_name", serverName);
        params.put("ext1", ext1);
        params.put("ext2", ext2);
        params.put("pay_info_json", payInfoJson);
        params.put("user_type", userType);
        params.put("alipay_installed", alipayInstalled);
        params.put("wechat_installed", wechatInstalled);
        params.put("emulator", emulator);
        String body = HttpUtils.post("pay", params);
        // A reply that parses but carries a non-zero code is still returned, so callers must test
        // isSuccess; a null return means the request itself failed.
        return body == null ? null : new AbsSdkPlugin.PayResponse(body);
    }
}
