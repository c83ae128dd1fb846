/*
 * Supplies the classpath locations of preset resources and finds preset package directories inside
 * jars on the classpath. Templated paths get their %s filled with "cosmic" or "galaxy" from the
 * licence product mode, and common paths are returned unchanged. Directory discovery asks a class
 * loader for every resource at a path. For each jar-backed URL it scans the jar's entries under
 * that entry name and collects the folder of every config.xml. getPkgDirectorys does the scanning,
 * and the business, report and modeler variants delegate to it.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.preset.strategy.IQingPresetStrategy;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.bos.config.EnvConfigurationUtil;
import kd.bos.mservice.abi.common.security.QingLicenseHelper;

/**
 * 功能描述：预置策略适配
 */
public class PresetStrategyImpl implements IQingPresetStrategy {

    // ~ Static Fields constants
    // ====================================================================================================
    private static final String           PKG_PRESET_PATH         = "com/kingdee/bos/qing/configuration/preset/%s/qing/pkg";
    private static final String           FONT_PRESET_PATH        = "com/kingdee/bos/qing/configuration/preset/common/font";

    private static final String           PICTURE_PRESET_PATH        = "com/kingdee/bos/qing/configuration/preset/common/picture";
    /**
     * The %s in this and the other templates is filled by generateRealPath, while paths without a
     * placeholder are shared by both product lines.
     */
    private static final String           RPT_PRESET_PATH         = "com/kingdee/bos/qing/configuration/preset/%s/qing_rpt";
    private static final String           QM_PRESET_PATH          = "com/kingdee/bos/qing/configuration/preset/%s/qing_modeler/modelset";
    
    private static final String           EMBEDDED_PRESET_PATH          = "com/kingdee/bos/qing/configuration/preset/%s/qing/embedded";
    
    private static final String           MAP_PRESET_PATH          = "com/kingdee/bos/qing/configuration/preset/common/map";
    private static final String           CODE_PRESET_PATH          = "com/kingdee/bos/qing/configuration/preset/common/code";

    /**
     * Compared only in ignoreExecuteInProduct.
     */
    private static final String           CLOUD_GALAXY_FE       = "CloudGalaxyFE";

    @Override
    public String getId() {
        // The id is the interface's fully qualified name, not this class's name.
        return IQingPresetStrategy.class.getName();
    }

    @Override
    public String getPath() {
        return generateRealPath(PKG_PRESET_PATH);
    }

    @Override
    public String getPicturePath() {
        return PICTURE_PRESET_PATH;
    }

    @Override
    public String getFontPath() {
        return FONT_PRESET_PATH;
    }

    @Override
    public String getRptPath() {
        return generateRealPath(RPT_PRESET_PATH);
    }

    @Override
    public String getQMPath() {
        return generateRealPath(QM_PRESET_PATH);
    }

    @Override
    public String getEmbeddedPath() {
        return generateRealPath(EMBEDDED_PRESET_PATH);
    }
    @Override
    public String getMapPath() {
        return MAP_PRESET_PATH;
    }
	@Override
	public String getCodePath() {
		return CODE_PRESET_PATH;
	}
    /**
     * 根据产品类型获取最终的预置目录
     * 
     * @param path
     * @return
     */
    private String generateRealPath(String path) {
        // Modes 1 and 3 map to "cosmic", and 2 and 4 map to "galaxy". For example, mode 2 with the
        // report template gives ".../preset/galaxy/qing_rpt". Any other mode throws, so getPath,
        // getRptPath, getQMPath and getEmbeddedPath all fail on an unknown mode.
        int productType = QingLicenseHelper.getProductModeType();
        switch (productType) {
            case 1:
            case 3:
                return String.format(path, "cosmic");
            case 2:
            case 4:
                return String.format(path, "galaxy");
            default :
                throw new RuntimeException("unknown product type: " + productType);
        }
    }

    @Override
    public Set<String> getPkgDirectorys(String path) throws IOException {
        Set<String> pkgDirectorys = new HashSet<>(16);

        // getResources yields one URL per classpath root holding this path, so directories from
        // every matching jar are merged, and the set drops duplicates.
        Enumeration<URL> urlEnumeration = getClassLoader(this.getClass()).getResources(path);

        while (urlEnumeration.hasMoreElements()) {
            URL url = urlEnumeration.nextElement();
            collectPkgDirs(pkgDirectorys, url);
        }

        return pkgDirectorys;
    }
    
    @Override
    public Set<String> getBizPkgDirectorys(String path) throws IOException{
    	
    	    // On a pure platform no business packages are returned, even when matching jars exist.
    	    return EnvConfigurationUtil.isPurePlatform() ? new HashSet<>() : getPkgDirectorys(path);
    	
    }

  

    @Override
    public Set<String> getRptDirectorys(String path) throws IOException {
        return getPkgDirectorys(path);
    }
    
    @Override
    public Set<String> getQMDirectorys(String path) throws IOException {
        return getPkgDirectorys(path);
    }

    private void collectPkgDirs(Set<String> pkgDirectorys, URL url) throws IOException {
        URLConnection urlConnection = url.openConnection();
        // Only jar URLs are scanned, so a path found in a plain directory on the classpath
        // contributes nothing.
        if (urlConnection instanceof JarURLConnection) {
            JarURLConnection jarCon = (JarURLConnection) urlConnection;
            // The entry name is the requested path inside the jar. JarFile offers no prefix
            // listing, so every entry in the jar is visited and filtered by this prefix.
            String pkgDirectoryName = jarCon.getEntryName();
            JarFile jarFile = jarCon.getJarFile();
            Enumeration<JarEntry> jarEntrys = jarFile.entries();
            while (jarEntrys.hasMoreElements()) {
                JarEntry entry = jarEntrys.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(pkgDirectoryName) && entryName.endsWith("config.xml")) {
                    // For example, "a/pkg/x/config.xml" becomes "a/pkg/x/", keeping the trailing
                    // slash.
                    String directoryName = entryName.replace("config.xml", "");
                    pkgDirectorys.add(directoryName);
                }
            }
        }
    }

    /**
     * Tries the thread context loader first, then the loader of the given class, then the system
     * loader. It throws only when that last lookup itself fails.
     */
    private ClassLoader getClassLoader(Class<?> clazz) {
        ClassLoader cl = null;
        try {
            cl = Thread.currentThread().getContextClassLoader();
        } catch (Exception e) {
            // ignore
        }
        if (cl == null) {
            cl = clazz.getClassLoader();
            if (cl == null) {
                try {
                    cl = ClassLoader.getSystemClassLoader();
                } catch (Exception e) {
                    throw new RuntimeException("Get systemClassLoader error!", e);
                }
            }
        }

        return cl;
    }

    @Override
    public InputStream getFileInputStream(String fileName) {
        try {
            // Class.getResourceAsStream resolves a name without a leading "/" relative to this
            // class's package and gives null when nothing is found. A thrown exception is also
            // turned into null.
            return PresetStrategyImpl.class.getResourceAsStream(fileName);
        }catch (Exception e){
            return null;

        }
    }

    @Override
    public String getFileSeparator() {
        // Preset paths are classpath and jar entry names, which always use "/" whatever the host
        // OS.
        return "/";
    }

    @Override
    public boolean verifyProductName(String productName){
        // Accepts every product name.
        return true;
    }

    @Override
    public List<URL> getJarUrls(String path) throws IOException{
        List<URL> urls = new ArrayList<>(2);
        Enumeration<URL> urlEnumeration = getClassLoader(this.getClass()).getResources(path);
        while (urlEnumeration.hasMoreElements()) {
            URL url = urlEnumeration.nextElement();
            // The connection is opened only to check its type, so only jar-backed URLs are kept.
            URLConnection urlConnection = url.openConnection();
            if (urlConnection instanceof JarURLConnection) {
                urls.add(url);
            }
        }
        return urls;
    }

    @Override
    public boolean ignoreExecuteInProduct(String ignoreProductName){
        // True only for the name "CloudGalaxyFE" when the licence reports a Cosmic K3Cloud
        // product.
        if(CLOUD_GALAXY_FE.equals(ignoreProductName) && QingLicenseHelper.isCosmicK3CloudProduct()){
            return true;
        }
        return false;
    }

    @Override
    public String getPureDirectoryName(String directoryName){
        // For example, "com/kingdee/bos/qing/configuration/preset/cosmic/qing/pkg/x/" becomes
        // "cosmic/qing/pkg/x/".
        return directoryName.replace("com/kingdee/bos/qing/configuration/preset/", "");
    }
}
