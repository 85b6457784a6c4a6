package com.syverio.pkgtool.ws;

import com.alibaba.fastjson.JSONObject;
import com.syverio.pkgtool.model.Game;
import com.syverio.pkgtool.model.SdkChannel;
import com.syverio.pkgtool.model.WorkVo;

/**
 * The packing portal's web service.
 */
public interface PortalService {

    void upgradeChannelVersion(String user_token, String product_id, String plan_id, String channelIds);

    /**
     * Here the token comes last; in the other calls it comes first.
     */
    Game getGameInfo(String product_id, String plan_id, String channelIds, String userToken);

    String getToken(String user_name, String password);

    void savePackinglog(WorkVo vo, SdkChannel channel);

    JSONObject getPushSetting(String product_id, String user_token);
}
