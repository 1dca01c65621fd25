/*
 * Code/name pair; toString returns only name, so string conversion shows the name.
 */
package com.ixderex.module.lq.casereport;

public class ComponentDetails {
    public String code;
    public String name;

    @Override
    public String toString(){
        return name;
    }
}
