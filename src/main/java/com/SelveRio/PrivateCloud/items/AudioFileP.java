package com.SelveRio.PrivateCloud.items;

import com.SelveRio.PrivateCloud.R;

public class AudioFileP extends Node {
    private boolean hasAlbumCover = false;
    private String albumTitle = "";
    private String artist = "";

    public AudioFileP(String path) {
        super(path);
        setMimeType("audio/*");
        setIcon(R.drawable.icon_audio_file);
    }

    /**
     * The setters accept null, but both text getters return an empty string in that case.
     */
    public String getAlbumTitle() {
        return (albumTitle != null) ? albumTitle : "";
    }

    public String getArtist() {
        return (artist != null) ? artist : "";
    }

    public boolean isHasAlbumCover() {
        return hasAlbumCover;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setHasAlbumCover(boolean hasAlbumCover) {
        this.hasAlbumCover = hasAlbumCover;
    }
}
