/*
 * Plain record for one general enforcement entry, with public fields that the list adapter and
 * fragment read directly. buildSample supplies the fixed records the list shows.
 */
package com.ixderex.module.lq.normallaw;

import java.util.Arrays;
import java.util.List;

public class NormalLawInfo {

	/**
	 * 编号
	 */
	public int index;

	/**
	 * 踏勘地点
	 */
	public String kcdd;

	/**
	 * 踏勘时间
	 */
	public String kcsj;

	/**
	 * 当事人
	 */
	public String dsr;

	/**
	 * 单位或组织
	 */
	public String dwhzz;

	/**
	 * 联系电话
	 */
	public String lxdh;
    
	/**
	 * 踏勘人
	 */
	public String kcr;
	
	/**
	 * 记录人
	 */
	public String jlr;
	
	public NormalLawInfo() {
		super();
	}

    public NormalLawInfo(int index, String kcdd, String kcsj, String dsr,
			String dwhzz, String lxdh, String kcr, String jlr) {
		this.index = index;
		this.kcdd = kcdd;
		this.kcsj = kcsj;
		this.dsr = dsr;
		this.dwhzz = dwhzz;
		this.lxdh = lxdh;
		this.kcr = kcr;
		this.jlr = jlr;
	}
    
    /**
     * Arrays.asList gives a fixed-size list, so callers copy it into an ArrayList before calling
     * clear or add on it. The index values 1 to 5 later become preview file names.
     */
    public static List<NormalLawInfo> buildSample(){
    	return Arrays.asList(new NormalLawInfo(1,"示例东街30号","2017.9.17-2017.9.18","王小明","某县某镇某村108号","13000000001","李建国.赵立新","赵立新"),
    			new NormalLawInfo(2,"陈志远修建房屋现场","2016.5.30","陈志远","某社区某庄","0000000","周德华.吴子健","吴子健"),
    			new NormalLawInfo(3,"示例大道示例文化公司","2017.7.31","郑佳","某县某镇某街55号2栋7户","13000000002","孙浩然.冯涛","何强"),
    			new NormalLawInfo(4,"老集镇","2014.8.17","-","老集镇西头路北小产权房开发","-","-","-"),
    			new NormalLawInfo(5,"土坡乡","2014.8.16","-","土坡乡某处违法建设","-","-","-"));
    }
    
}
