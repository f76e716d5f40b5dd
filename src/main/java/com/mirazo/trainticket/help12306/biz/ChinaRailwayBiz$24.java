package com.mirazo.trainticket.help12306.biz;

import com.mirazo.trainticket.help12306.bean.ChinaRailwayTicket;

import java.util.Comparator;

/**
 * Orders tickets by status code, then by passenger name; a null code or name throws
 * NullPointerException.
 */
final class ChinaRailwayBiz$24 implements Comparator<ChinaRailwayTicket> {
    @Override
    public int compare(ChinaRailwayTicket lhs, ChinaRailwayTicket rhs) {
        int codeResult = lhs.getTicket_status_code().compareTo(rhs.getTicket_status_code());
        return codeResult == 0 ? lhs.getPassenger_name().compareTo(rhs.getPassenger_name()) : codeResult;
    }
}
