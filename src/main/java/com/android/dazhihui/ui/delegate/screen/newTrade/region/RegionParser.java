/*
 * Turns the sectioned branch text into a RegionInfo tree. parseRegion cuts the text at the [YYB],
 * [ZONE] and [1] markers and reads the branch count from the first section. It then builds one
 * ZoneInfo per zone entry, parses each numbered branch section and attaches the branch to the zone
 * whose code list names it. Every value is the part after '=' in a key=value piece, and pieces are
 * found by searching for key names, not by splitting lines.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade.region;

import android.text.TextUtils;

import com.android.dazhihui.util.CommonUtils;

import java.util.ArrayList;

public class RegionParser {


    public static RegionInfo parseRegion(String rawString){

        // Null or empty input gives null rather than an empty RegionInfo.
        if(TextUtils.isEmpty(rawString)){
            return null;
        }

        final String YYBCount = "[YYB]";
        final String ZoneCount = "[ZONE]";
        final String FirstBranch = "[1]";
        RegionInfo regionInfo;

        int ZoneSeg = rawString.indexOf(ZoneCount);
        int YybSeg = rawString.indexOf(YYBCount);
        int BranchSeg = rawString.indexOf(FirstBranch);

        int YybSegStartIndex = YybSeg + YYBCount.length();
        // The text between [YYB] and [ZONE] is a single key=value pair whose value is the branch
        // count.
        String rawYybInfo = rawString.substring(YybSegStartIndex, ZoneSeg).trim();
        regionInfo = parseRegionHeader(rawYybInfo);

        int ZoneSegIndex = ZoneSeg + ZoneCount.length();
        String rawZones = rawString.substring(ZoneSegIndex, BranchSeg);
        // Text before the first ZCODE is the zone count pair, e.g. "count=2" gives 2. When there
        // is no ZCODE, the whole section is taken as that pair.
        int firstZoneIndex = rawZones.indexOf("ZCODE");
        if(firstZoneIndex < 0){
            firstZoneIndex = rawZones.length();
        }
        String[] rawZoneCount = splitPair(rawZones.substring(0, firstZoneIndex));
        regionInfo.setZoneCount(CommonUtils.parseIntOrZero(rawZoneCount[1].trim()));
        rawZones = rawZones.substring(firstZoneIndex, rawZones.length());
        regionInfo.setZones(new ArrayList<ZoneInfo>());
        // Zone i runs from ZCODEi up to ZCODE(i+1), and the last zone runs to the end of the
        // section. With a count of 2, the pieces are ZCODE1…ZCODE2 and ZCODE2…end.
        for(int i = 1; i <= regionInfo.getZoneCount(); i++){
            String seg = "ZCODE"+i;
            int endIndex = rawZones.indexOf("ZCODE"+(i+1));
            if(i == regionInfo.getZoneCount()){
                endIndex = rawZones.length();
            }
            String rawZone = rawZones.substring(rawZones.indexOf(seg),endIndex).trim();
            regionInfo.getZones().add(parseZone(rawZone));
        }

        String rawBranches = rawString.substring(BranchSeg, rawString.length());

        // Branch sections are cut the same way at their [i] markers. The marker itself is skipped,
        // so parseBranch sees only the key=value text.
        for(int i = 1; i <= regionInfo.getBranchCount(); i++){
            String seg = "[" + i + "]";
            int endIndex = rawBranches.indexOf("[" + (i+1) + "]");
            if(i == regionInfo.getBranchCount()){
                endIndex = rawBranches.length();
            }

            int startIndex = rawBranches.indexOf(seg) + seg.length();
            String rawBranch = rawBranches.substring(startIndex,endIndex).trim();

            BranchInfo info = parseBranch(rawBranch);
            // A branch goes into the first zone that lists its code and is dropped when no zone
            // lists it. A zone's branch list is created when it receives its first branch.
            ZoneInfo zoneInfo = regionInfo.findZone(info.getCode());
            if(zoneInfo != null){
                if(zoneInfo.getBranches() == null){
                    zoneInfo.setBranches(new ArrayList<BranchInfo>());
                }
                zoneInfo.getBranches().add(info);
            }
        }
        return regionInfo;
    }

    private static BranchInfo parseBranch(String rawBranch){

        String code = "yyb_code";
        String name = "yyb_name";

        int codeSeg = rawBranch.indexOf(code);
        int nameSeg = rawBranch.indexOf(name);
        int lastIndex = rawBranch.length();

        String rawCode;
        String rawName;

        // yyb_code and yyb_name may come in either order. The first key's piece ends where the
        // second begins, and the second runs to the end.
        if(codeSeg < nameSeg){
            rawCode = rawBranch.substring(codeSeg, nameSeg);
            rawName = rawBranch.substring(nameSeg, lastIndex);
        }else{
            rawName = rawBranch.substring(nameSeg, codeSeg);
            rawCode = rawBranch.substring(codeSeg, lastIndex);
        }

        BranchInfo branchInfo = new BranchInfo();

        String[] codePair = splitPair(rawCode);

        String[] namePair = splitPair(rawName);

        // A key with no value, such as "yyb_name=", splits into one element because split drops
        // trailing empty strings, so the field becomes an empty string.
        if(codePair.length > 1) {
            branchInfo.setCode(codePair[1].trim());
        }else{
            branchInfo.setCode("");
        }

        if(namePair.length > 1) {
            branchInfo.setName(namePair[1].trim());
        }else{
            branchInfo.setName("");
        }

        return branchInfo;
    }


    private static ZoneInfo parseZone(String rawZone){
        String ZCODEP = "ZCODE";
        String ZNAMEP = "ZNAME";
        String ZYYBP = "ZYYB";

        String zCode;
        String zName;
        String zYyb;

        int zCodeSeg = rawZone.indexOf(ZCODEP);
        int zNameSeg = rawZone.indexOf(ZNAMEP);

        // ZCODE and ZNAME may come in either order, but ZYYB is expected after both and runs to
        // the end of the zone piece.
        if(zCodeSeg < zNameSeg){
            zCode = rawZone.substring(zCodeSeg, zNameSeg);
            zName = rawZone.substring(zNameSeg, rawZone.indexOf(ZYYBP));
        }else{
            zName = rawZone.substring(zNameSeg, zCodeSeg);
            zCode = rawZone.substring(zCodeSeg, rawZone.indexOf(ZYYBP));
        }

        zYyb = rawZone.substring(rawZone.indexOf(ZYYBP), rawZone.length());
        ZoneInfo zoneInfo = new ZoneInfo();
        zoneInfo.setCode(splitPair(zCode)[1].trim());
        zoneInfo.setName(splitPair(zName)[1].trim());
        String[] branches = splitPair(zYyb);
        // ZYYB holds comma-separated branch codes, e.g. "ZYYB1=001,002" gives {"001","002"}. With
        // no value, codes stays null and the zone matches no branch.
        if(branches.length > 1){
            zoneInfo.setCodes(branches[1].trim().split(","));
        }
        return zoneInfo;
    }

    private static RegionInfo parseRegionHeader(String rawHeader){
        RegionInfo regionInfo = new RegionInfo();
        String[] yybCountPair = splitPair(rawHeader);
        regionInfo.setBranchCount(CommonUtils.parseIntOrZero(yybCountPair[1].trim()));
        return regionInfo;
    }

    /**
     * Splits on every '=', so a value that itself contains '=' keeps only its first part at index
     * 1.
     */
    private static String[] splitPair(String pair){
        return pair.split("=");
    }
}
