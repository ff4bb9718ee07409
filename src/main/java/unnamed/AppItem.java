/*
 * Plain data holder for one listed app, with a display name, a logo image URL and a package name,
 * filled through setters after the no-argument constructor; each field is null until set.
 */
package unnamed;

public class AppItem {
    private String name;
    private String logoUrl;
    private String packageName;

    public AppItem(){}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
