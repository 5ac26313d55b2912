/*
 * Fills every GPU and display string in one call to load, which must run before the getters, or
 * they return null. Values are formatted as they are loaded, units included, and nothing is
 * recomputed on read. The setters let a caller override a loaded value afterwards; a later load
 * overwrites those overrides again.
 */
package app.support;

import android.content.Context;

import com.example.ABenchMark.R;

import java.util.Locale;

/**
 * The GPU and the screen as the hardware screen lists them: what the GL renderer stored (GpuInfo), the GPU's
 * sysfs clocks and the display's metrics; the backend's alias may replace resolution, panel type, size and
 * refresh rate.
 */
public class DisplayInfo {
    private String renderer;
    private String vendor;
    private String gpuVersion;
    private String gpuFrequency;
    private String vulkanVersion;
    private String displayDsp;
    private String refreshRate;
    private String resolution;
    private String displayType;
    private String screenSize;
    private String material;
    private String density;
    private String ppi;
    private String xdpiYdpi;

    public void load(Context context) {
        renderer = GpuInfo.getGpuRenderer(context);
        vendor = GpuInfo.getGpuVendor(context);
        gpuVersion = GpuInfo.getGpuVersion(context);
        // The clock range is read only when the maximum GPU frequency is above 0; otherwise the
        // field is an empty string rather than null.
        gpuFrequency = GpuInfo.getGpuMaxFreq() > 0 ? GpuInfo.getGpuClockRange() : "";
        vulkanVersion = GpuInfo.getVulkanVersion(context);
        displayDsp = GpuInfo.getDspInfo();
        // The unit is added here, so a value passed to setRefreshRate must carry its own; the same
        // holds for ppi, whose unit comes from the string resources.
        refreshRate = DisplayUtils.getRefreshRate(context) + " Hz";
        resolution = DisplayUtils.getScreenResolution(context);
        displayType = DisplayUtils.getScreenPanelType();
        screenSize = String.valueOf(DisplayUtils.getScreenInches(context, 2));
        density = String.valueOf(DisplayUtils.getDensityDpi(context));
        ppi = DisplayUtils.getPixelDensity(context, 0) + context.getString(R.string.unit_ppi);
        // Locale.US keeps the decimal point a dot on every device locale; for example xdpi 403.41
        // and ydpi 402.87 give "403.4 / 402.9".
        xdpiYdpi = String.format(Locale.US, "%.1f / %.1f", DisplayUtils.getXdpi(context), DisplayUtils.getYdpi(context));
    }

    public String getRenderer() {
        return renderer;
    }

    public String getVendor() {
        return vendor;
    }

    public String getGpuVersion() {
        return gpuVersion;
    }

    public String getGpuFrequency() {
        return gpuFrequency;
    }

    public String getVulkanVersion() {
        return vulkanVersion;
    }

    public String getDisplayDsp() {
        return displayDsp;
    }

    public String getRefreshRate() {
        return refreshRate;
    }

    public void setRefreshRate(String refreshRate) {
        this.refreshRate = refreshRate;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public String getMaterial() {
        return material;
    }

    public String getDensity() {
        return density;
    }

    public String getPpi() {
        return ppi;
    }

    public void setPpi(String ppi) {
        this.ppi = ppi;
    }

    public String getXdpiYdpi() {
        return xdpiYdpi;
    }
}
