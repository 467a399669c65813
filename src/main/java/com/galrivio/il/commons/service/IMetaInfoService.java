package com.galrivio.il.commons.service;

import java.util.Map;

/**
 * Meta information about this program.
 */
public interface IMetaInfoService {

	/**
	 * @return the main attributes of the program's manifest, e.g. Implementation-Version
	 */
	Map<String, String> getMetaInfo();
}
