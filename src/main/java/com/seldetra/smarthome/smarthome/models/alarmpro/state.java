/*
 * Plain holder of four int values and four primitive gpio flags, which read zero or false when
 * their keys are absent.
 */
package com.seldetra.smarthome.smarthome.models.alarmpro;

public class state  {
    public int cid;
    public int fid;
    public int dtime;
    public int heap;
    public boolean gpio1;
    public boolean gpio2;
    public boolean gpio3;
    public boolean gpio4;
}
