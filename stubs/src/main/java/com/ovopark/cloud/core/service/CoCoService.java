/*
 * Stand-in for the outside library's CoCoService, which no registry serves: the bean "cocoService"
 * over Spring's JdbcTemplate, with only the queries the gateway makes.
 */
package com.ovopark.cloud.core.service;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service("cocoService")
public class CoCoService {

	private final JdbcTemplate jdbcTemplate;

	public CoCoService(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public Long queryLong(String sql, Object[] params) {
		return jdbcTemplate.queryForObject(sql, Long.class, params);
	}

	/** The first row mapped by column name onto the bean's properties, or null when there is none. */
	public <T> T queryFirst(String sql, Object[] params, Class<T> type) {
		List<T> rows = jdbcTemplate.query(sql, new BeanPropertyRowMapper<T>(type), params);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
