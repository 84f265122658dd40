/*
 * Reads a classpath resource into Properties; an IOException while reading or closing is rethrown
 * unchecked with the path.
 */
package com.valnetec.gw.kit;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * <p>描述: 文件工具类</p>
 */
public class FileKit {

	/**
	 * 按UTF-8读取classpath中的配置文件，文件不存在时为空配置
	 */
	public static Properties readProperties(String path) {
		Properties prop = new Properties();
		try (InputStream in = FileKit.class.getClassLoader().getResourceAsStream(path)) {
			if (in != null) {
				// Properties.load on a bare stream decodes ISO-8859-1, so a UTF-8 reader is used
				// for non-ASCII values.
				prop.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new IllegalStateException("can not read " + path, e);
		}
		return prop;
	}
}
