package com.u3d.webglhost.bluetooth;

/**
 * Mutable holder for one beacon's identifiers and signal values; the setters apply no range
 * checks.
 */
public class BeaconInfo
{
    private String uuid;

    private int major;

    private int minor;

    private int txPower;

    private int rssi;

    private int reserved;

    /**
     * 构造器
     */
    public BeaconInfo()
    {
        // txPower is not assigned here and keeps the int default of 0.
        uuid = "";
        major = 0;
        minor = 0;
        rssi = 0;
    }

    /**
     * 构造器
     *
     * @param uuid    uuid
     * @param major   主设备码
     * @param minor   次设备码
     * @param txPower 信号
     * @param rssi    信号强度
     */
    public BeaconInfo(String uuid, int major, int minor, int txPower,
            int rssi)
    {
        // uuid is stored as given; a null uuid prints as "null" in toString.
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    /**
     * 设置uuid
     *
     * @param uuid uuid
     */
    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    /**
     * 设置主设备码
     *
     * @param major major
     */
    public void setMajor(int major)
    {
        this.major = major;
    }

    /**
     * 设置次设备码
     *
     * @param minor minor
     */
    public void setMinor(int minor)
    {
        this.minor = minor;
    }

    /**
     * 设置txPower
     *
     * @param txPower txPower
     */
    public void setTxPower(int txPower)
    {
        this.txPower = txPower;
    }

    /**
     * 设置信号强度
     *
     * @param rssi rssi
     */
    public void setRssi(int rssi)
    {
        this.rssi = rssi;
    }

    /**
     * 获取uuid
     *
     * @return uuid
     */
    public String getUuid()
    {
        return uuid;
    }

    /**
     * 获取主设备码
     *
     * @return major
     */
    public int getMajor()
    {
        return major;
    }

    /**
     * 获取次设备码
     *
     * @return minor
     */
    public int getMinor()
    {
        return minor;
    }

    /**
     * 获取txPower
     *
     * @return txPower
     */
    public int getTxPower()
    {
        return txPower;
    }

    /**
     * 获取信号强度
     *
     * @return rssi
     */
    public int getRssi()
    {
        return rssi;
    }

    /**
     * 重写toString
     *
     * @return String
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // txPower is left out of this text.
        sb.append("BeaconInfo{").append("uuid=").append(uuid)
                .append(", major=").append(major).append(", minor=")
                .append(minor).append(", rssi=").append(rssi).append('}');
        return sb.toString();
    }
}
