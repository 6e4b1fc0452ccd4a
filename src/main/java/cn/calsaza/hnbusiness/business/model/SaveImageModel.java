package cn.calsaza.hnbusiness.business.model;

/** The saveImage payload: an image's web address or its base64 bytes. */
public class SaveImageModel {

    /**
     * Null when the payload has no imageData; fastjson sets it through the setter.
     */
    private String imageData;

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }
}
