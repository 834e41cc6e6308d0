package cn.m4399.recharge.provider;

import android.content.Context;

import cn.m4399.recharge.control.request.BaseRequest;

/**
 * The name some pay channels use for PayTask.
 */
public class RequestTask<Type> extends PayTask<Type> {

	public RequestTask(Context context, BaseRequest<Type> src, RequestCallback<Type> l) {
		super(context, src, l);
	}
}
