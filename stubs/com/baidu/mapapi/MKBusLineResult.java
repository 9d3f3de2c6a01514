// Stand-in for com.baidu.mapapi.MKBusLineResult of the legacy Baidu Map SDK (only passed through).
package com.baidu.mapapi;

public class MKBusLineResult {
}
