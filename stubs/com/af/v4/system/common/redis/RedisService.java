// Stand-in for the maker's RedisService: hands on to Redisson's RedissonClient; values kept as JSON text.
package com.af.v4.system.common.redis;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;
import org.springframework.stereotype.Service;

/**
 * Redis操作
 */
@Service
public class RedisService {

	private final RedissonClient redissonClient;

	public RedisService(RedissonClient redissonClient) {
		this.redissonClient = redissonClient;
	}

	public Object get(String key) {
		String text = redissonClient.<String>getBucket(key, StringCodec.INSTANCE).get();
		return text == null ? null : new JSONTokener(text).nextValue();
	}

	public void set(String key, Object value, long seconds) {
		redissonClient.getBucket(key, StringCodec.INSTANCE).set(JSONObject.valueToString(value), Duration.ofSeconds(seconds));
	}

	public <T> T lock(String key, long waitSeconds, long leaseSeconds, Supplier<T> supplier) throws InterruptedException {
		RLock lock = redissonClient.getLock("lock:" + key);
		if (!lock.tryLock(waitSeconds, leaseSeconds, TimeUnit.SECONDS)) {
			throw new InterruptedException("未获取到锁：" + key);
		}
		try {
			return supplier.get();
		} finally {
			lock.unlock();
		}
	}

}
