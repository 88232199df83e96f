package eventcenter.remote.dubbo.publisher;

/**
 * Results are only printed to standard output; exceptions go to standard error.
 */
public class DubboCallback {

	/**
	 * method return callback
	 * 
	 * @param result
	 */
	public void OnReturn(Object result) {
		System.out.println(result);
	}

	/**
	 * method exception callback
	 * 
	 * @param t
	 */
	public void OnThrow(Throwable t) {
		t.printStackTrace();
	}

}
