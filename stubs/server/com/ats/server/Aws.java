// Stand-in for the AWS endpoints the app reaches through the AWS Android SDK: Cognito identity (GetId,
// GetCredentialsForIdentity), S3 (PUT stores an object, GET returns it) and SNS (CreatePlatformEndpoint,
// Subscribe, kept in the store view). It checks no signatures; S3 bodies come plain, as the SDK signs S3 requests with signature version 2.
package com.ats.server;

import com.sun.net.httpserver.Headers;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class Aws {

    private final Map<String, byte[]> objects;
    /** SNS endpoint ARNs by device token. */
    private final Map<String, String> endpoints = new HashMap<String, String>();
    /** SNS subscriptions: the endpoint ARNs subscribed to each topic ARN. */
    final JSONObject subscriptions = new JSONObject();

    Aws(Map<String, byte[]> objects) {
        this.objects = objects;
    }

    StandIns.Reply handle(String host, String path, String method, Headers headers, byte[] body) throws Exception {
        if (host.startsWith("cognito-identity.")) {
            JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String target = String.valueOf(headers.getFirst("X-Amz-Target"));
            JSONObject out = new JSONObject();
            if (target.endsWith(".GetId")) {
                String pool = in.getString("IdentityPoolId");
                out.put("IdentityId", pool.substring(0, pool.indexOf(':') + 1) + UUID.randomUUID());
            } else if (target.endsWith(".GetCredentialsForIdentity")) {
                // Any IdentityId is given fresh credentials here, even one that GetId never
                // issued, whereas Cognito answers ResourceNotFoundException for an unknown
                // identity.
                out.put("IdentityId", in.getString("IdentityId")).put("Credentials", new JSONObject()
                        .put("AccessKeyId", "ASIASTANDIN").put("SecretKey", UUID.randomUUID().toString())
                        .put("SessionToken", UUID.randomUUID().toString()).put("Expiration", System.currentTimeMillis() / 1000 + 3600));
            } else {
                return new StandIns.Reply(400, "application/x-amz-json-1.1", "{\"__type\":\"UnknownOperationException\"}");
            }
            return new StandIns.Reply(200, "application/x-amz-json-1.1", out.toString());
        }
        if (host.startsWith("sns.")) {
            Map<String, String> in = new HashMap<String, String>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                in.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String action = in.get("Action");
            String result;
            if ("CreatePlatformEndpoint".equals(action)) {
                String token = in.get("Token");
                if (!endpoints.containsKey(token)) {
                    endpoints.put(token, in.get("PlatformApplicationArn").replace(":app/", ":endpoint/") + "/" + UUID.randomUUID());
                }
                result = "<EndpointArn>" + endpoints.get(token) + "</EndpointArn>";
            } else if ("Subscribe".equals(action)) {
                if (!subscriptions.has(in.get("TopicArn"))) {
                    subscriptions.put(in.get("TopicArn"), new JSONArray());
                }
                // Subscribing the same endpoint to a topic again adds it a second time and returns
                // a new ARN here, while SNS returns the existing subscription.
                subscriptions.getJSONArray(in.get("TopicArn")).put(in.get("Endpoint"));
                result = "<SubscriptionArn>" + in.get("TopicArn") + ":" + UUID.randomUUID() + "</SubscriptionArn>";
            } else {
                return new StandIns.Reply(400, "text/xml", "<ErrorResponse><Error><Type>Sender</Type><Code>InvalidAction</Code>"
                        + "<Message>" + action + "</Message></Error></ErrorResponse>");
            }
            return new StandIns.Reply(200, "text/xml", "<" + action + "Response xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><"
                    + action + "Result>" + result + "</" + action + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID()
                    + "</RequestId></ResponseMetadata></" + action + "Response>");
        }
        // S3: <bucket>.s3.amazonaws.com/<key>, or s3.amazonaws.com/<bucket>/<key>; objects are kept by key.
        String key = host.startsWith("s3") ? path.substring(path.indexOf('/', 1) + 1) : path.substring(1);
        // Every method but PUT is treated as a read, so a DELETE gets 200 and leaves the object
        // here, whereas S3 removes it and answers 204.
        if (method.equals("PUT")) {
            objects.put(key, body);
        } else if (!objects.containsKey(key)) {
            return new StandIns.Reply(404, "application/xml", "<Error><Code>NoSuchKey</Code><Message>" + key + "</Message></Error>");
        }
        byte[] object = objects.get(key);
        String etag = "\"" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(object))) + "\"";
        return new StandIns.Reply(200, StandIns.type(key), method.equals("GET") ? object : new byte[0]).header("ETag", etag);
    }
}
