package jalsavel.medical.delegate;

/**
 * 数据请求返回结果的代理
 */
public interface KSHttpResult {
	/**
     * 数据请求成功
     */
    public void requestSuccess(Object o);
    
}
