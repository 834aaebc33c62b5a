/*
 * Holds the fixed details of one app entry: name, developer id, package, icon name, description,
 * and either ad fields or a published flag. There are no setters, so one of the two constructors
 * sets the values once and the getters read them.
 */
package app.info;

public class AppInfo {
    private String appName;
    private String packageName;
    private String iconName;
    private String description;
    private String advertisingId;
    private String country;
    private String idDeveloper;
    private boolean published;

    /**
     * The argument order (name, developer id, package, ...) differs from the field order, and
     * published keeps its default of false.
     */
    public AppInfo(String appName, String idDeveloper, String packageName, String iconName, String description,
                   String advertisingId, String country) {
        this.appName = appName;
        this.packageName = packageName;
        this.iconName = iconName;
        this.description = description;
        this.advertisingId = advertisingId;
        this.country = country;
        this.idDeveloper = idDeveloper;
    }

    /**
     * advertisingId and country stay null, so getAdvertisingId and getCountry return null for
     * objects built here.
     */
    public AppInfo(String appName, String idDeveloper, String packageName, String iconName, String description,
                   boolean published) {
        this.appName = appName;
        this.idDeveloper = idDeveloper;
        this.packageName = packageName;
        this.iconName = iconName;
        this.description = description;
        this.published = published;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconName() {
        return iconName;
    }

    public String getDescription() {
        return description;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getCountry() {
        return country;
    }

    public String getIdDeveloper() {
        return idDeveloper;
    }

    public boolean isPublished() {
        return published;
    }
}
