/*
 * Holds one notification's payload, a source type for which the class defines the GCM_MESSAGE and
 * MQTT_MESSAGE tags, and an MQTT topic; only the constructor sets the fields.
 */
package co.garrivio.gcm;

public class NotificationModel {

    public static final String GCM_MESSAGE = "gcm_message";
    public static final String MQTT_MESSAGE = "mqtt_message";

    private String notificationData;
    private String notificationType;
    private String mqttTopic;

    /**
     * The third argument is stored as mqttTopic.
     */
    public NotificationModel(String notificationData, String notificationType, String topic) {
        this.notificationData = notificationData;
        this.notificationType = notificationType;
        this.mqttTopic = topic;
    }

    public String getNotificationData() {
        return notificationData;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getMqttTopic() {
        return mqttTopic;
    }
}
