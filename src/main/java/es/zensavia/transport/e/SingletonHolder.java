package es.zensavia.transport.e;

/**
 * Obtiene la clase singleton a través del holder
 */
final class SingletonHolder {

	/**
	 * La instancia de nuestra clase
	 */
	private static final a INSTANCE = new a((byte) 0);

	/**
	 * Obtiene la instancia del singleton
	 * 
	 * @return La instancia de la clase singleton
	 */
	static a getInstance() {
		return INSTANCE;
	}
}
