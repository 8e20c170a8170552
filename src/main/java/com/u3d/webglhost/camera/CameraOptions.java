/*
 * Holds a camera request: the preview position and size in the caller's units, plus lens, flash
 * and frame size parsed from strings. CameraController keeps the instance and changes its lens on
 * a switch, so the setters alter shared state.
 */
package com.u3d.webglhost.camera;

public class CameraOptions {
    private int posX;
    private int posY;
    private int width;
    private int height;

    private CameraPosition devicePosition;
    private FlashMode flash;
    private FrameSize frameSize;

    /**
     * Unmatched strings fall back to back, off and small. Matching is case-sensitive, so "Front"
     * becomes BACK. A null string throws NullPointerException, because a switch on a String needs
     * a non-null value.
     */
    public CameraOptions(int posX, int posY, int width, int height, String devicePositionStr, String flashStr, String frameSizeStr) {
        this.posX = posX;
        this.posY = posY;
        this.width = width;
        this.height = height;

        // 解析 devicePosition
        switch (devicePositionStr) {
            case "front":
                devicePosition = CameraPosition.FRONT;
                break;
            case "back":
            default:
                devicePosition = CameraPosition.BACK;
                break;
        }

        // 解析 flash
        switch (flashStr) {
            case "on":
                flash = FlashMode.ON;
                break;
            case "auto":
                flash = FlashMode.AUTO;
                break;
            case "off":
            default:
                flash = FlashMode.OFF;
                break;
        }

        // 解析 frameSize
        switch (frameSizeStr) {
            case "large":
                frameSize = FrameSize.large;
                break;
            case "medium":
                frameSize = FrameSize.medium;
                break;
            case "small":
            default:
                frameSize = FrameSize.small;
                break;
        }
    }

    public CameraPosition getDevicePosition() {
        return devicePosition;
    }

    public FlashMode getFlash() {
        return flash;
    }

    public FrameSize getFrameSize() {
        return frameSize;
    }

    /**
     * Raw values; startCamera converts them to pixels with PixelUtil.toPx.
     */
    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

    /**
     * Width and height also set the crop ratio of stills in startCamera.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    // Setter 方法
    public void setDevicePosition(CameraPosition devicePosition) {
        this.devicePosition = devicePosition;
    }

    public void setFlash(FlashMode flash) {
        this.flash = flash;
    }

    public void setFrameSize(FrameSize frameSize) {
        this.frameSize = frameSize;
    }

    public void setX(int posX) {
        this.posX = posX;
    }

    public void setY(int posY) {
        this.posY = posY;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
