/*
 * Caches, per KSN, the encryption type stored for it and when it was stored, in epoch seconds. The
 * cache is a list of maps keyed ksnid, enctype and time, which round-trips through "ksn" XML via
 * PayXmlHelper. addKsn and saveKsn insert or refresh an entry, checkKsn honours an entry for 24
 * hours, and removeKsn drops one. checkKsn returns null when the list is loaded but has no fresh
 * match, and failCode when the list was never set.
 */
package com.jalrinor.pay;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class KsnCache
{
    private ArrayList ksnList;
    
    public KsnCache() {
        this.ksnList = null;
    }
    
    public final String getKsn() {
        return PayXmlHelper.buildXmlList(this.ksnList, "ksn");
    }
    
    /**
     * Needs a map with at least three entries whose cid and enctype are non-empty; no other keys
     * are read. A known ksnid has its enctype and time overwritten in place, otherwise a new entry
     * is appended. Returns the stored enctype, so {cid=K1, enctype=2, ksn=K1} returns "2".
     */
    public final String addKsn(final Map ksnInfo) {
        if (ksnInfo == null || ksnInfo.isEmpty() || ksnInfo.size() < 3) {
            return PosConfig.getInstance().failCode;
        }
        final String ksnId = (String)ksnInfo.get("cid");
        if (ksnId == null || ksnId.length() <= 0) {
            return PosConfig.getInstance().failCode;
        }
        String encType = (String)ksnInfo.get("enctype");
        if (encType == null || encType.length() <= 0) {
            return PosConfig.getInstance().failCode;
        }
        if (this.ksnList == null) {
            this.ksnList = new ArrayList();
        }
        if (this.ksnList != null) {
            final long now = new Date().getTime() / 1000L;
            for (int j = 0; j < this.ksnList.size(); ++j) {
                final Map entry = (Map)this.ksnList.get(j);
                final String entryId = (String)entry.get("ksnid");
                if (entryId.equals(ksnId)) {
                    entry.put("enctype", encType);
                    entry.put("time", String.valueOf(now));
                    return encType;
                }
            }
            final Map newEntry = new HashMap();
            newEntry.put("ksnid", ksnId);
            newEntry.put("enctype", encType);
            newEntry.put("time", String.valueOf(now));
            this.ksnList.add(newEntry);
            return encType;
        }
        encType = PosConfig.getInstance().failCode;
        return encType;
    }
    
    public final void initKsnList(final String xml) {
        if (xml != null) {
            this.ksnList = PayXmlHelper.getXML_ArrayMap(xml, "ksn");
        }
    }
    
    // Returns the cached encryption type for a KSN seen within the last 24 hours.
    public final String checkKsn(final String ksn) {
        if (ksn == null || ksn.length() <= 0) {
            return PosConfig.getInstance().failCode;
        }
        if (this.ksnList != null) {
            final long now = new Date().getTime() / 1000L;
            for (int i = 0; i < this.ksnList.size(); ++i) {
                final Map<String, String> map = (Map)this.ksnList.get(i);
                final String entryId = map.get("ksnid");
                // Entries expire after 86400 seconds but stay in the list. For example, an entry
                // saved at time 1000 still matches at 87399 and no longer matches at 87400. The
                // first fresh match wins.
                final long savedTime = Integer.parseInt(map.get("time"));
                if (entryId.equals(ksn) && now - savedTime < 86400L) {
                    return map.get("enctype");
                }
            }
            return null;
        }
        return PosConfig.getInstance().failCode;
    }
    
    // Keeps the KSN with the current fee code, as addKsn keeps a verified one (addKsn takes a
    // reply of at least three fields).
    public final void saveKsn(final String ksn) {
        final Map ksnInfo = new HashMap();
        ksnInfo.put("cid", ksn);
        ksnInfo.put("enctype", PosConfig.getInstance().feeCode);
        ksnInfo.put("ksn", ksn);
        this.addKsn(ksnInfo);
    }

    /**
     * Removes only the first entry with that ksnid. Null or empty input and an unloaded list are
     * ignored.
     */
    public final void removeKsn(final String ksn) {
        if (ksn != null && ksn.length() > 0) {
            if (this.ksnList != null) {
                for (int i = 0; i < this.ksnList.size(); ++i) {
                    final String entryId = (String)((Map)this.ksnList.get(i)).get("ksnid");
                    if (entryId.equals(ksn)) {
                        this.ksnList.remove(i);
                        break;
                    }
                }
            }
        }
    }
}
