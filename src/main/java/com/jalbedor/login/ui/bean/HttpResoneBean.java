package com.jalbedor.login.ui.bean;

import com.jalbedor.baselibrary.bean.PrivateReportResult;

/**
 * Plain backend answer: a code (200 on success) and a message, read as a report's answer is.
 */
public class HttpResoneBean extends PrivateReportResult<Object> {
}
