/*
 * Contract for starting a notice request whose outcome goes to an OnNoticeGetListener.
 */
package com.mirazo.trainticket.notice.biz;

public interface INoticeBiz {
	void requestNotice(final OnNoticeGetListener listener);
}
