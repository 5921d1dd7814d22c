/*
 * Stand-in for MongoDB: the in-memory backend of mongo-java-server, extended with the two things
 * the usage tracker's 2.x driver needs of an older server: an "aggregate" command without a
 * cursor, answered inline as {result: [...], ok: 1}, and the $week date operator.
 */
package org.cytato.stubs.mongo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;

import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

public class AggregatingMemoryBackend extends MemoryBackend {

	@Override
	public CompletionStage<Document> handleCommandAsync(Channel channel, String database, String command,
			Document query) {
		if (!"aggregate".equalsIgnoreCase(command) || query.containsKey("cursor"))
			return super.handleCommandAsync(channel, database, command, query);
		Document withCursor = (Document) rewriteWeek(query);
		withCursor.put("cursor", new Document("batchSize", Integer.MAX_VALUE));
		return super.handleCommandAsync(channel, database, command, withCursor).thenApply(answer -> {
			Document cursor = (Document) answer.get("cursor");
			return new Document("result", cursor.get("firstBatch")).append("ok", 1.0);
		});
	}

	/**
	 * {$week: d} becomes the Sunday-based week number MongoDB gives:
	 * floor((dayOfYear - dayOfWeek + 7) / 7).
	 */
	private static Object rewriteWeek(Object value) {
		if (value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) value;
			if (map.size() == 1 && map.containsKey("$week")) {
				Object date = rewriteWeek(map.get("$week"));
				// this backend's $dayOfWeek is ISO (Monday 1 .. Sunday 7): (iso % 7) + 1 is MongoDB's
				Document sundayBased = new Document("$add",
						List.of(new Document("$mod", List.of(new Document("$dayOfWeek", date), 7)), 1));
				Document days = new Document("$subtract", List.of(new Document("$dayOfYear", date), sundayBased));
				Document weeks = new Document("$divide", List.of(new Document("$add", List.of(days, 7)), 7));
				return new Document("$toInt", new Document("$floor", weeks));
			}
			Document out = new Document();
			for (Map.Entry<?, ?> e : map.entrySet())
				out.put(e.getKey().toString(), rewriteWeek(e.getValue()));
			return out;
		}
		if (value instanceof List) {
			List<Object> out = new ArrayList<>();
			for (Object o : (List<?>) value)
				out.add(rewriteWeek(o));
			return out;
		}
		return value;
	}
}
