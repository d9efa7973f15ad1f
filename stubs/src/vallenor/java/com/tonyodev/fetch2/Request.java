package com.tonyodev.fetch2;

/**
 * Stand-in for Fetch2's download request, which no registry serves: a URL to fetch into a file, with its priority
 * and the network it may use. Its id follows from URL and file, so it stays the same across app starts (the app
 * stores it to cancel the download later); 0 and -1, which the app uses for "no download", are never an id.
 */
public class Request {
    private final String url;
    private final String file;
    private final int id;
    private Priority priority = Priority.NORMAL;
    private NetworkType networkType = NetworkType.ALL;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        int hash = (url + '\n' + file).hashCode();
        this.id = hash == 0 || hash == -1 ? 1 : hash;
    }

    public int getId() {
        return id;
    }

    String getUrl() {
        return url;
    }

    String getFile() {
        return file;
    }

    Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }
}
