/*
 * Groups fixed Android resource id literals by resource kind in nested holder classes that, like
 * the outer class, have private constructors and cannot be instantiated. Each value is a plain int
 * literal rather than a lookup, so it is correct only while it equals the id that the resource
 * build assigns to that name, and a changed resource set means updating these numbers by hand. As
 * static final int constants, they are inlined at compile time into any class that reads them, so
 * those callers must be recompiled after an edit.
 */
package com.talvirio.buer.zwtf;

public final class ResourceIds {

    private ResourceIds() {}

    /**
     * Attribute resource ids.
     */
    public static final class AttrIds {
        private AttrIds() {}

        public static final int dialog_title                        = 0x7f040030;
    }

    /**
     * Style resource ids, including the AppTheme entry.
     */
    public static final class StyleIds {
        private StyleIds() {}

        public static final int dialog                              = 0x7f0d0177;
        public static final int AppTheme                            = 0x7f0d0005;
    }

    public static final class ViewIds {
        private ViewIds() {}

        public static final int uniform_dialog_title                = 0x7f070198;
        public static final int center_content                      = 0x7f070118;
        public static final int base_cancelBtn                      = 0x7f070021;
        public static final int base_okBtn                          = 0x7f070022;
        /**
         * Shares its name with the view ChannelAdviceActivity fills with notice text, though that
         * class takes the id from the SDK's R class instead.
         */
        public static final int approval_num                        = 0x7f07001e;
        public static final int center_layout                       = 0x7f07011a;

        public static final int image_view_fusion_splash            = 0x7f070142;
        public static final int prompt_check_box                    = 0x7f070161;
    }

    /**
     * Layout resource ids; activity_advice shares its name with the layout ChannelAdviceActivity
     * looks up through getIdentifier.
     */
    public static final class LayoutIds {
        private LayoutIds() {}

        public static final int dialog_protocol                     = 0x7f09005d;
        public static final int protocol_dialog_content             = 0x7f09006f;
        public static final int protocol_base_dialog_bottom         = 0x7f09006e;
        public static final int activity_advice                     = 0x7f09001c;

        public static final int splash                              = 0x7f090073;
    }

    public static final class ColorIds {
        private ColorIds() {}

        public static final int popup_full_bright_emui              = 0x7f0600de;

        public static final int advice_splash_change                = 0x7f060054;
    }

    public static final class StringIds {
        private StringIds() {}

        public static final int ok                                  = 0x7f0c004b;
        public static final int cancel                              = 0x7f0c003b;

        public static final int protocol_title                      = 0x7f0c004d;
        public static final int protocol_content                    = 0x7f0c004c;
        public static final int notip                               = 0x7f0c004a;
        public static final int approval                            = 0x7f0c0028;
    }

    /**
     * XML resource ids, covering the file-path and network configuration entries.
     */
    public static final class XmlIds {
        private XmlIds() {}

        public static final int bd_file_paths                       = 0x7f0f0000;
        public static final int network_config                      = 0x7f0f0005;
        public static final int mb_provider_paths                   = 0x7f0f0004;
        public static final int network_security_config             = 0x7f0f0006;
        public static final int buer_paths                          = 0x7f0f0001;
        public static final int gdt_file_path                       = 0x7f0f0003;
        public static final int sigmob_provider_paths               = 0x7f0f0008;
        public static final int pangle_file_paths                   = 0x7f0f0007;
    }

    /**
     * Raw resource ids.
     */
    public static final class RawIds {
        private RawIds() {}

        public static final int keep                                = 0x7f0b0000;
    }
}
