/*
 * Holds one song's server fields as strings, all set once by the constructor, plus filePath, the
 * only field with a setter. Being Serializable, a song can travel inside a Bundle or object
 * stream. Song defines no equals, so indexOf and remove on song lists match only the same
 * instance, while rows compare getId values to spot the playing song.
 */
package app.model;

import java.io.Serializable;

/**
 * One song from the server, the device or the local store; filePath is set once its file is on the
 * device.
 */
public class Song implements Serializable {

    private String id;
    private String catId;
    private String categoryName;
    private String artist;
    private String url;
    /**
     * These are thumbnail URLs; HomeLoader encodes spaces in them as %20 before they arrive here.
     */
    private String imageBig;
    private String imageSmall;
    private String title;
    private String duration;
    private String description;
    /**
     * Counts and the rating are kept as the server's strings and never parsed, so any arithmetic
     * on them must convert first.
     */
    private String totalRate;
    private String rateAvg;
    private String totalViews;
    private String totalDownload;
    /**
     * Null until setFilePath is called; the constructor never sets it.
     */
    private String filePath;

    /**
     * The fourteen parameters follow the field order and are all strings, so two swapped arguments
     * still compile. HomeLoader.parseSong passes them in this order.
     */
    public Song(String id, String catId, String categoryName, String artist, String url, String imageBig,
            String imageSmall, String title, String duration, String description, String totalRate,
            String rateAvg, String totalViews, String totalDownload) {
        this.id = id;
        this.catId = catId;
        this.categoryName = categoryName;
        this.artist = artist;
        this.url = url;
        this.imageBig = imageBig;
        this.imageSmall = imageSmall;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.totalRate = totalRate;
        this.rateAvg = rateAvg;
        this.totalViews = totalViews;
        this.totalDownload = totalDownload;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getImageBig() {
        return imageBig;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public String getRateAvg() {
        return rateAvg;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public String getTotalDownload() {
        return totalDownload;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
