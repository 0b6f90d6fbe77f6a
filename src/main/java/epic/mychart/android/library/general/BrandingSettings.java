/*
 * Parses a line-based style block into named sections of key/value settings and keeps only the
 * section named Colors. Header lines containing #_BrandingSettings start a section, lines
 * containing --WP add entries to the current section, and every other line is skipped. parse is
 * the entry point and wraps the result in a BrandingSettings.
 */
package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.utilities.StringValidator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds branding settings parsed from a style block.
 */
public class BrandingSettings implements Serializable {

    private ColorSettings settings;

    public ColorSettings getSettings() {
        return settings;
    }

    public static class ColorSettings implements Serializable {
        private Map colors;

        private ColorSettings(String xamlStyleBlock) {
            // Blank input gives an empty color map, while non-blank input with no Colors section
            // leaves colors null.
            if (StringUtils.isBlank(xamlStyleBlock)) {
                colors = new HashMap();
                return;
            }

            Map settings = new HashMap();
            Map section = new HashMap();
            String[] lines = xamlStyleBlock.split("\n");
            String currentSection = null;
            for (String xamlLine : lines) {
                xamlLine = StringValidator.trimOrEmpty(xamlLine);
                // a branding settings header starts a new section
                if (xamlLine.contains("#_BrandingSettings")) {
                    if (!StringUtils.isBlank(currentSection)) {
                        settings.put(currentSection, section);
                    }

                    // For "#_BrandingSettings-Colors {" the text after the first dash, "Colors {",
                    // loses its brace and trims to "Colors".
                    String[] parts = xamlLine.split("-");
                    String sectionName = StringValidator.trimOrEmpty(parts[1].replace("{", ""));
                    section = new HashMap();
                    currentSection = sectionName;
                } else if (!xamlLine.contains("--WP")) {
                    // Skip any lines that aren't Android settings.
                    continue;
                } else {
                    // For "--WPPrimaryColor: #AA0000;" the key becomes "WPPrimaryColor" and the
                    // value "#AA0000". Entries that appear before the first header go into a
                    // section that is never stored.
                    String[] parts = xamlLine.split(":");
                    String key = parts[0];
                    String value = StringValidator.trimOrEmpty(parts[1].split(";")[0]);
                    key = StringValidator.trimOrEmpty(key.replace("--", ""));
                    section.put(key, value);
                }
            }
            // Stores the final section, since no later header will save it.
            if (!StringUtils.isBlank(currentSection)) {
                settings.put(currentSection, section);
            }

            for (Object key : settings.keySet()) {
                if (key.equals("Colors")) {
                    colors = (Map) settings.get(key);
                }
            }

        }

        public Map getColors() {
            return colors;
        }
    }

    /**
     * Parses a branding style block into its color settings.
     */
    public static BrandingSettings parse(String xaml) {
        BrandingSettings brandingSettings = new BrandingSettings();
        brandingSettings.settings = new ColorSettings(xaml);
        return brandingSettings;
    }
}
