/*
 * Holds the integer resource ids of this module, grouped by resource type into nested holder
 * classes. Each holder has a private constructor, so the ids are reached only through static
 * access such as AppResources.mipmap.ic_launcher.
 */
package com.norterio.app;

/**
 * Resource ids of this module.
 */
public final class AppResources {
    /**
     * The private constructor keeps the outer class from being instantiated, which matches the
     * nested holders.
     */
    private AppResources() {
    }

    public static final class style {
        public static int LaunchTheme = 2131689635;
        public static int NormalTheme = 2131689636;

        private style() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;
        public static int launch_image = 2131492867;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int launch_background = 2131165306;
        public static int launch_gradient = 2131165307;

        private drawable() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131820544;

        private xml() {
        }
    }

    public static final class raw {
        public static int keep = 2131558400;

        private raw() {
        }
    }
}
