// Stands in for the decoder SDK's per-symbology settings: each XProperties switches one symbology's
// enable property in the decoder (CortexDecoderLibrary.CRD_Set) and keeps it in the "CDSDK_Settings"
// preferences under the CDSDK_SYM_* key that the configuration codes (Utilities) use.
package com.quasavex.symbology;

import android.content.Context;

import com.quasavex.decoder.CortexDecoderLibrary;
import com.quasavex.util.PrefUtil;

public class Symbologies {

    public static class SymbologyProperties {
        public boolean enabled;
        private final int property;
        private final String key;

        SymbologyProperties(int property, String key) {
            this.property = property;
            this.key = key;
        }

        /** Applies the settings to the decoder. */
        public void saveProperties() {
            CortexDecoderLibrary.CRD_Set(property, enabled);
        }

        public void restoreSavedSettings(Context context) {
            enabled = flag(context, key);
            saveProperties();
        }

        /** A licensed symbology is enabled by default. */
        public void setDefaults(Context context) {
            set(context, property, key, true);
            enabled = true;
        }

        boolean flag(Context context, String name) {
            return PrefUtil.getStoredSettingsFromPreferencesInt(context, "CDSDK_SYM_" + name, 0) == 1;
        }

        void set(Context context, int id, String name, boolean on) {
            PrefUtil.storeSettingsToPreferences(context, "CDSDK_SYM_" + name, on ? 1 : 0);
            CortexDecoderLibrary.CRD_Set(id, on);
        }
    }

    public static class GoCodeProperties extends SymbologyProperties {
        public GoCodeProperties() {
            super(100, "GoCode_Enable");
        }
    }

    public static class DataMatrixProperties extends SymbologyProperties {
        public DataMatrixProperties() {
            super(101, "DataMatrix_Enable");
        }
    }

    public static class QRProperties extends SymbologyProperties {
        public QRProperties() {
            super(102, "QR_ENABLE");
        }

        public void setModel1DecodingEnabled(Context context, boolean on) { set(context, 129, "QR_Model1", on); }
    }

    public static class AztecProperties extends SymbologyProperties {
        public AztecProperties() {
            super(103, "Aztec_Enable");
        }
    }

    public static class MaxiCodeProperties extends SymbologyProperties {
        public MaxiCodeProperties() {
            super(104, "MaxiCode_Enable");
        }
    }

    public static class PDF417Properties extends SymbologyProperties {
        public PDF417Properties() {
            super(105, "PDF417_Enable");
        }
    }

    public static class MicroPDF417Properties extends SymbologyProperties {
        public MicroPDF417Properties() {
            super(106, "MicroPDF417_Enable");
        }
    }

    public static class CompositeCodeProperties extends SymbologyProperties {
        public CompositeCodeProperties() {
            super(107, "CompositeCode_ComponentAEnable");
        }

        public boolean isCcaDecodingEnabled(Context context) { return flag(context, "CompositeCode_ComponentAEnable"); }
        public boolean isCcbDecodingEnabled(Context context) { return flag(context, "CompositeCode_ComponentBEnable"); }
        public boolean isCccDecodingEnabled(Context context) { return flag(context, "CompositeCode_ComponentCEnable"); }
        public void setCcaDecodingEnabled(Context context, boolean on) { set(context, 107, "CompositeCode_ComponentAEnable", on); }
        public void setCcbDecodingEnabled(Context context, boolean on) { set(context, 108, "CompositeCode_ComponentBEnable", on); }
        public void setCccDecodingEnabled(Context context, boolean on) { set(context, 109, "CompositeCode_ComponentCEnable", on); }
    }

    public static class Code128Properties extends SymbologyProperties {
        public Code128Properties() {
            super(110, "Code128_Enable");
        }
    }

    public static class Code39Properties extends SymbologyProperties {
        public Code39Properties() {
            super(111, "Code39_Enable");
        }
    }

    public static class Code93Properties extends SymbologyProperties {
        public Code93Properties() {
            super(112, "Code93_Enable");
        }
    }

    public static class Interleaved2of5Properties extends SymbologyProperties {
        public Interleaved2of5Properties() {
            super(113, "Interleaved2Of5_Enable");
        }
    }

    public static class CodabarProperties extends SymbologyProperties {
        public CodabarProperties() {
            super(114, "Codabar_Enable");
        }
    }

    public static class UPCAProperties extends SymbologyProperties {
        public UPCAProperties() {
            super(115, "UPCA_Enable");
        }
    }

    public static class UPCEProperties extends SymbologyProperties {
        public UPCEProperties() {
            super(116, "UPCE_Enable");
        }
    }

    public static class EAN13Properties extends SymbologyProperties {
        public EAN13Properties() {
            super(117, "EAN13_Enable");
        }
    }

    public static class EAN8Properties extends SymbologyProperties {
        public EAN8Properties() {
            super(118, "EAN8_Enable");
        }
    }

    public static class GS1DataBar14Properties extends SymbologyProperties {
        public GS1DataBar14Properties() {
            super(119, "GS1DataBar14_OmniTruncatedDecoding");
        }

        public boolean isOmniTruncatedDecodingEnabled(Context context) { return flag(context, "GS1DataBar14_OmniTruncatedDecoding"); }
        public boolean isStackedDecodingEnabled(Context context) { return flag(context, "GS1DataBar14_StackedDecoding"); }
        public boolean isLimitedDecodingEnabled(Context context) { return flag(context, "GS1DataBar14_LimitedDecoding"); }
        public boolean isExpandedDecodingEnabled(Context context) { return flag(context, "GS1DataBar14_ExpandedDecoding"); }
        public boolean isExpandedStackDecodingEnabled(Context context) { return flag(context, "GS1DataBar14_ExpandedStackDecoding"); }
        public void setOmniTruncatedDecodingEnabled(Context context, boolean on) { set(context, 119, "GS1DataBar14_OmniTruncatedDecoding", on); }
        public void setStackedDecodingEnabled(Context context, boolean on) { set(context, 120, "GS1DataBar14_StackedDecoding", on); }
        public void setLimitedDecodingEnabled(Context context, boolean on) { set(context, 121, "GS1DataBar14_LimitedDecoding", on); }
        public void setExpandedDecodingEnabled(Context context, boolean on) { set(context, 122, "GS1DataBar14_ExpandedDecoding", on); }
        public void setExpandedStackDecodingEnabled(Context context, boolean on) { set(context, 123, "GS1DataBar14_ExpandedStackDecoding", on); }
    }

    public static class HanXinCodeProperties extends SymbologyProperties {
        public HanXinCodeProperties() {
            super(127, "HanXin_Enable");
        }
    }

    public static class MicroQRProperties extends SymbologyProperties {
        public MicroQRProperties() {
            super(128, "MicroQR_Enable");
        }
    }

    public static class GridMatrixProperties extends SymbologyProperties {
        public GridMatrixProperties() {
            super(130, "GridMatrix_Enable");
        }
    }

    public static class DotCodeProperties extends SymbologyProperties {
        public DotCodeProperties() {
            super(133, "DotCode_Enable");
        }
    }

    public static class Code11Properties extends SymbologyProperties {
        public Code11Properties() {
            super(140, "Code11_Enable");
        }
    }

    public static class Code32Properties extends SymbologyProperties {
        public Code32Properties() {
            super(141, "Code32_Enable");
        }
    }

    public static class PlesseyProperties extends SymbologyProperties {
        public PlesseyProperties() {
            super(142, "Plessey_Enable");
        }
    }

    public static class MSIPlesseyProperties extends SymbologyProperties {
        public MSIPlesseyProperties() {
            super(143, "MSIPlessey_Enable");
        }
    }

    public static class TelepenProperties extends SymbologyProperties {
        public TelepenProperties() {
            super(144, "Telepen_Enable");
        }
    }

    public static class TriopticProperties extends SymbologyProperties {
        public TriopticProperties() {
            super(145, "Trioptic_Enable");
        }
    }

    public static class PharmacodeProperties extends SymbologyProperties {
        public PharmacodeProperties() {
            super(146, "PharmaCode_Enable");
        }
    }

    public static class Matrix2of5Properties extends SymbologyProperties {
        public Matrix2of5Properties() {
            super(147, "Matrix2Of5_Enable");
        }
    }

    public static class Straight2of5Properties extends SymbologyProperties {
        public Straight2of5Properties() {
            super(148, "Straight2Of5_Enable");
        }
    }

    public static class Code49Properties extends SymbologyProperties {
        public Code49Properties() {
            super(149, "Code49_Enable");
        }
    }

    public static class CodablockFProperties extends SymbologyProperties {
        public CodablockFProperties() {
            super(151, "CodaBlock_Enable");
        }
    }

    public static class HongKong2of5Properties extends SymbologyProperties {
        public HongKong2of5Properties() {
            super(152, "HongKong2Of5_Enable");
        }
    }

    public static class USPSPostnetProperties extends SymbologyProperties {
        public USPSPostnetProperties() {
            super(153, "USPSPostnet_Enable");
        }
    }

    public static class USPSPlanetProperties extends SymbologyProperties {
        public USPSPlanetProperties() {
            super(154, "USPSPlanet_Enable");
        }
    }

    public static class USPSIntelligentMailProperties extends SymbologyProperties {
        public USPSIntelligentMailProperties() {
            super(155, "USPSIntelligentMail_Enable");
        }
    }

    public static class UPUProperties extends SymbologyProperties {
        public UPUProperties() {
            super(156, "UPU_Enable");
        }
    }

    public static class AustraliaPostProperties extends SymbologyProperties {
        public AustraliaPostProperties() {
            super(157, "AustraliaPost_Enable");
        }
    }

    public static class DutchPostProperties extends SymbologyProperties {
        public DutchPostProperties() {
            super(158, "DutchPost_Enable");
        }
    }

    public static class JapanPostProperties extends SymbologyProperties {
        public JapanPostProperties() {
            super(159, "JapanPost_Enable");
        }
    }

    public static class RoyalMailProperties extends SymbologyProperties {
        public RoyalMailProperties() {
            super(160, "RoyalMail_Enable");
        }
    }

    public static class KoreaPostProperties extends SymbologyProperties {
        public KoreaPostProperties() {
            super(161, "KoreaPost_Enable");
        }
    }

    public static class NEC2of5Properties extends SymbologyProperties {
        public NEC2of5Properties() {
            super(162, "NEC2Of5_Enable");
        }
    }

    public static class IATA2of5Properties extends SymbologyProperties {
        public IATA2of5Properties() {
            super(163, "Iata2Of5_Enable");
        }
    }

    public static class CanadaPostProperties extends SymbologyProperties {
        public CanadaPostProperties() {
            super(164, "CanadaPost_Enable");
        }
    }

    public static class BC412Properties extends SymbologyProperties {
        public BC412Properties() {
            super(165, "BC412_Enable");
        }
    }
}
