package app.cards;

/**
 * A room invite as received: host name, room id, avatar, fee and time. Unset strings read as null
 * and unset numbers as 0.
 */
public class RoomInvite {

    private String hostName;
    private String roomId;
    private String avatar;
    private long receivedTime;
    private long fee;

    public String getAvatar() {
        return avatar;
    }

    public String getHostName() {
        return hostName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setFee(long fee) {
        this.fee = fee;
    }
}
