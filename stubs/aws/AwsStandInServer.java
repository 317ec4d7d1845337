// Stand-in for the game's AWS servers, Cognito Identity and its DynamoDB table, which can't be had here: one small
// HTTPS server on localhost that answers the AWS SDK's JSON requests. Cognito gives each caller a new identity and
// fresh temporary credentials and checks no signature; DynamoDB keeps its tables in memory, loaded at start from
// reward-keys.json in stubs/. It serves with the key store that javax.net.ssl.trustStore names, and listens on the
// port that stubs/regions.xml gives the SDK.
package aws;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AwsStandInServer
{
    public static final int PORT = 18443;

    private final Map<String, JsonArray> tables = new HashMap<>();
    private final HttpsServer server;

    private AwsStandInServer() throws IOException, GeneralSecurityException
    {
        try (InputStream in = AwsStandInServer.class.getResourceAsStream("/reward-keys.json")) {
            JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : data.entrySet()) {
                tables.put(table.getKey(), table.getValue().getAsJsonArray());
            }
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
    }

    public static AwsStandInServer start() throws IOException, GeneralSecurityException
    {
        AwsStandInServer standIn = new AwsStandInServer();
        standIn.server.start();
        return standIn;
    }

    public void stop()
    {
        server.stop(0);
    }

    /** The item of the table whose attributes equal the key's, or null. */
    public JsonObject item(String table, JsonObject key)
    {
        for (JsonElement item : tables.get(table)) {
            if (matches(item.getAsJsonObject(), key)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            switch (target) {
                case "AWSCognitoIdentityService.GetId":
                    answer.addProperty("IdentityId", "us-east-2:" + UUID.randomUUID());
                    break;
                case "AWSCognitoIdentityService.GetCredentialsForIdentity":
                    JsonObject credentials = new JsonObject();
                    credentials.addProperty("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").toUpperCase());
                    credentials.addProperty("SecretKey", UUID.randomUUID().toString());
                    credentials.addProperty("SessionToken", UUID.randomUUID().toString());
                    credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
                    answer.add("IdentityId", request.get("IdentityId"));
                    answer.add("Credentials", credentials);
                    break;
                case "DynamoDB_20120810.Query":
                    answer = query(request);
                    break;
                case "DynamoDB_20120810.UpdateItem":
                    updateItem(request);
                    break;
                default:
                    throw new IllegalArgumentException("unknown operation " + target);
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = new JsonObject();
            answer.addProperty("__type", "ValidationException");
            answer.addProperty("message", e.toString());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", target.startsWith("DynamoDB")
                ? "application/x-amz-json-1.0" : "application/x-amz-json-1.1");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The items whose key attributes equal the conditions' values (EQ), at most Limit of them. */
    private JsonObject query(JsonObject request)
    {
        JsonObject key = new JsonObject();
        // Each condition's first value is compared for equality whatever its ComparisonOperator,
        // and any QueryFilter is ignored, unlike DynamoDB, which also applies LT, GE, BEGINS_WITH,
        // BETWEEN and the rest.
        for (Map.Entry<String, JsonElement> condition : request.getAsJsonObject("KeyConditions").entrySet()) {
            key.add(condition.getKey(), condition.getValue().getAsJsonObject().getAsJsonArray("AttributeValueList").get(0));
        }
        int limit = request.has("Limit") ? request.get("Limit").getAsInt() : Integer.MAX_VALUE;
        JsonArray items = new JsonArray();
        for (JsonElement item : table(request)) {
            if (items.size() < limit && matches(item.getAsJsonObject(), key)) {
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("Count", items.size());
        answer.addProperty("ScannedCount", items.size());
        answer.add("Items", items);
        return answer;
    }

    /** Sets the attributes of each PUT on the item with the key, which it makes when there is none. */
    private void updateItem(JsonObject request)
    {
        JsonObject key = request.getAsJsonObject("Key");
        JsonArray table = table(request);
        JsonObject item = item(request.get("TableName").getAsString(), key);
        if (item == null) {
            item = key.deepCopy();
            table.add(item);
        }
        for (Map.Entry<String, JsonElement> update : request.getAsJsonObject("AttributeUpdates").entrySet()) {
            JsonObject change = update.getValue().getAsJsonObject();
            // Only PUT is applied here, while DynamoDB also carries out ADD and DELETE; an update
            // with no Action fails here with a 400, where DynamoDB takes PUT as the default.
            if ("PUT".equals(change.get("Action").getAsString())) {
                item.add(update.getKey(), change.get("Value"));
            }
        }
    }

    private JsonArray table(JsonObject request)
    {
        JsonArray table = tables.get(request.get("TableName").getAsString());
        if (table == null) {
            throw new IllegalArgumentException("no table " + request.get("TableName"));
        }
        return table;
    }

    private static boolean matches(JsonObject item, JsonObject key)
    {
        for (Map.Entry<String, JsonElement> attribute : key.entrySet()) {
            if (!attribute.getValue().equals(item.get(attribute.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
