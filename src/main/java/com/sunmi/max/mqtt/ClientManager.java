/*
 * Always keeps one cloud MQTT client, and keeps a box client only while switched to an edge box.
 * connect first fetches the broker config through MqttInfoRequester. onInfo then registers the
 * base topics with MqttMessageCenter, builds clientConfig, starts the cloud client and replays any
 * pending box switch. subscribe sends each observer to the box or cloud client and returns false
 * when the caller must retry. switchBox moves existing subscriptions between the two clients, and
 * a 30 s check on the message center's handler keeps calling connect until the cloud client is
 * connected.
 */
package com.sunmi.max.mqtt;

import com.blankj.utilcode.util.StringUtils;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.mqtt.core.box.bean.BoxConfig;
import com.milelio.mqtt.core.box.bean.BoxMqttConfig;
import com.sunmi.max.mqtt.model.ClientConfig;
import com.sunmi.max.mqtt.model.MqttInfoResp;
import com.sunmi.max.mqtt.v2.topic.MaxTopicType;

/**
 * Holds one cloud client and at most one box client; in box mode only non-platform topics go to
 * the box client.
 */
public class ClientManager implements MqttInfoRequester.MqttInfoCallback {
    private static final String TAG = "ClientManager";
    /**
     * The requester reports back to this object through onInfo or onError.
     */
    private final MqttInfoRequester requester;

    private final MqttClient cloudClient;
    /**
     * Created on the first accepted switch to a box and set back to null on return to the cloud.
     */
    private MqttClient boxClient;
    /**
     * Null until the first onInfo; connect and isConnected take null to mean the config has not
     * been fetched yet.
     */
    private ClientConfig clientConfig;

    private BoxConfig boxConfig;

    private boolean boxMode = false;

    public ClientManager() {
        requester = new MqttInfoRequester(this);
        cloudClient = new MqttClient("Main");
    }

    @Override
    public void onInfo(MqttInfoResp info) {
        MqttInfoResp.PubDTO bizSub = info.getBizSub();
        MqttLog.print(TAG, "BizSub = " + JsonUtils.toJson(bizSub));
        if (bizSub != null && bizSub.getTopics() != null && !bizSub.getTopics().isEmpty()) {
            for (MqttInfoResp.PubDTO.TopicsDTO dto : bizSub.getTopics()) {
                if (dto == null) continue;
                // Topic types other than 1 and 2 are skipped.
                if (dto.getType() == 1) {
                    // 广播
                    MqttMessageCenter.getInstance().onBaseTopicChanged(MaxTopicType.ISV_BROADCAST, dto.getTopic());
                } else if (dto.getType() == 2) {
                    MqttMessageCenter.getInstance().onBaseTopicChanged(MaxTopicType.ISV_CUSTOM, dto.getTopic());
                }
            }
        }
        MqttInfoResp.PubDTO sysSub = info.getSysSub();
        MqttLog.print(TAG, "SysSub = " + JsonUtils.toJson(sysSub));
        if (sysSub != null && sysSub.getTopics() != null && !sysSub.getTopics().isEmpty()) {
            for (MqttInfoResp.PubDTO.TopicsDTO dto : sysSub.getTopics()) {
                if (dto == null) continue;
                // System topics map the same way: type 1 to PLATFORM_ALL, type 2 to PLATFORM_SN.
                if (dto.getType() == 1) {
                    // 广播
                    MqttMessageCenter.getInstance().onBaseTopicChanged(MaxTopicType.PLATFORM_ALL, dto.getTopic());
                } else if (dto.getType() == 2) {
                    MqttMessageCenter.getInstance().onBaseTopicChanged(MaxTopicType.PLATFORM_SN, dto.getTopic());
                }
            }
        }

        // Base topics are stored before the cloud client starts, so getRealTopic can resolve them
        // while subscribing.
        clientConfig = ClientConfig.createBaseConfig(info);
        cloudClient.start(clientConfig);
        // A box config saved by an earlier switchBox is applied once the base config exists.
        BoxConfig currentBox = boxConfig;
        if (currentBox != null) {
            switchBox(currentBox);
        }
    }

    /**
     * Only the cloud client and the config count here; the box client's state is never checked.
     */
    public boolean isConnected() {
        return clientConfig != null
                && cloudClient.isConnected();
    }

    public void stop() {
        cloudClient.retryConnection();
        if (boxClient != null) {
            boxClient.retryConnection();
        }
    }

    /**
     * Both clients are asked, because after a switch the observer may sit on either one.
     */
    public void unsubscribe(MaxTopicObserver maxTopic) {
        if (boxClient != null) {
            boxClient.unsubscribe(maxTopic);
        }
        cloudClient.unsubscribe(maxTopic);
    }

    @Override
    public void onError(String err) {
        MqttMessageCenter.getInstance().notifyFailure(err);
    }

    /**
     * Reconnect check that reschedules itself through connect while any client is down.
     */
    private final Runnable connectionCheck = () -> {
        // If the cloud client is connected when the check runs, nothing is posted again and the
        // cycle ends.
        if (!isConnected()) {
            MqttLog.log(TAG, "check isConnected = false");
            connect();
        }
    };

    /**
     * Without a config, this only starts the config request; the cloud client is started later
     * from onInfo.
     */
    public void connect() {
        if (clientConfig == null) {
            MqttLog.print(TAG, "connect start : request config");
            requester.start();
        } else if (!cloudClient.isConnected()) {
            MqttLog.print(TAG, "connect start : client connect");
            cloudClient.start(clientConfig);
        }

        // 间隔30s 判断是否还有没建立连接的 client， 有的话重新连接
        MqttMessageCenter.getInstance().getHandler().removeCallbacks(connectionCheck);
        // The earlier check is removed first, so only one check is ever pending and each connect
        // call restarts the 30 s wait.
        MqttMessageCenter.getInstance().getHandler().postDelayed(connectionCheck, 30000);
    }

    /**
     * Returns false when the caller should keep the topic pending, either because not connected or
     * because box mode has no box client yet.
     */
    public boolean subscribe(MaxTopicObserver maxTopic) {
        if (!isConnected()) {
            connect();
            return false;
        }
        // Platform topics always stay on the cloud client, even in box mode.
        if (boxMode && !MaxTopicType.isPlatformTopic(maxTopic.getType())) {
            if (boxClient != null) {
                boxClient.subscribe(maxTopic);
                return true;
            }
            return false;
        }
        cloudClient.subscribe(maxTopic);
        return true;
    }

    public void switchBox(BoxConfig box) {
        // Cleared first so a failed or cloud switch leaves nothing to reapply in onInfo.
        boxConfig = null;
        // A null box, or one whose isEdgeMode is false, selects the cloud.
        if (box == null || !box.isEdgeMode()) {
            MqttLog.print(TAG, "switch to cloud : " + box);
            boxMode = false;
            // Topics move back to the cloud before the box client disconnects.
            if (boxClient != null) {
                moveTopics(boxClient, cloudClient);
                boxClient.disconnect();
                boxClient = null;
            }
            return;
        }
        // A box without MQTT settings or without an address is refused, and boxMode and any
        // existing box client stay as they were.
        if (box.getMqtt() == null || StringUtils.isEmpty(box.getAvailableIP())) {
            MqttLog.log(TAG, "switch to box failed : " + box);
            return;
        }
        boxConfig = box;
        boxMode = true;
        // An existing box client is reused, so switching from one box to another restarts the same
        // client with the new config.
        if (boxClient == null) {
            boxClient = new MqttClient("Box");
        }
        BoxMqttConfig mqtt = box.getMqtt();
        ClientConfig config = new ClientConfig();
        config.setPassword(mqtt.getPassword());
        config.setUsername(mqtt.getUsername());
        // The box broker is always reached on plain TCP port 1883.
        config.setEndpoint("tcp://" + box.getAvailableIP() + ":" + 1883);
        // Box mode stays set and boxConfig stays saved here, so onInfo retries the switch once the
        // base config arrives.
        if (clientConfig == null) {
            MqttLog.log(TAG, "switch to box failed, base config == null");
            connect();
            return;
        }
        // The box connection reuses the cloud client id.
        config.setClientId(clientConfig.getClientId());
        boxClient.start(config);
        // Topics move only after the box client has been started with its config.
        moveTopics(cloudClient, boxClient);
    }

    private void moveTopics(MqttClient from, MqttClient target) {
        // If either client is null, nothing is moved.
        if (from == null || target == null) {
            return;
        }
        for (MaxTopicObserver topic : from.removeEmptySubscriptions()) {
            target.subscribe(topic);
        }
    }
}
