/*
 * Plain record of public upper-case fields with no behavior. TIMESTAMP, OPFROM, ESDATE, APPRDATE,
 * ICIS_TIMESTAMP and ID are longs, REGCAP is an int, and the rest are strings.
 */
package com.ixderex.module.lq.simplelaw;

public class BusinessInfo {

    public long TIMESTAMP;
    public String UNISCID;
    public String ENTTYPE;
    public long OPFROM;
    public String STATE;
    public String REGORG;
    public long ESDATE;
    public String REGNO;
    public String OPSCOPE;
    public long APPRDATE;
    public long ICIS_TIMESTAMP;
    public String DOM;
    public long ID;
    public int REGCAP;
    public String ENTNAME;
    public String LEREP;
    public String TEL;
}
