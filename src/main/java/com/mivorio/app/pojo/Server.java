/*
 * Holds one server's record as values fixed at construction; ServerStorage rebuilds servers from
 * their URL alone and leaves the other values null.
 */
package com.mivorio.app.pojo;

import java.sql.Timestamp;

public class Server {

    private final Long id;
    private final String url;
    private final Timestamp timestamp;
    private final String image;
    private final boolean activeDirectory;

    public Server(Long id, String url, Timestamp timestamp, String image) {
        // The four-argument form sets activeDirectory to false.
        this(id, url, timestamp, image, false);
    }

    public Server(Long id, String url, Timestamp timestamp, String image, boolean activeDirectory) {
        this.id = id;
        this.url = url;
        this.timestamp = timestamp;
        this.image = image;
        this.activeDirectory = activeDirectory;
    }

    public String getUrl() {
        return url;
    }

    // The URL the app opens for this server.
    public String getAdjustedUrl() {
        return url;
    }
}
