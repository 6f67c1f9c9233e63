/*
 * One instance lock serializes every request and every public lookup, because the three maps are
 * shared. A POST whose parentTransactionId names a waiting transaction is a retry: it skips the
 * duplicate request id refusal. If its one-time code custom field is missing or wrong, it is
 * answered 409.2020 again under a new transaction id that waits for the same original payment. If
 * the code matches, the original is released from waiting. The received Payment object is changed
 * in place and returned as the answer. A success is stored under its request id and replaces any
 * earlier entry. Any other method is treated as a search, and an unknown request id or another
 * merchant account gets 404.1001. HTTP status 200 is sent for 2xx codes, for 409.2020 and when
 * there are no statuses. Any other code is sent as its first three digits, so 400.1048 becomes
 * 400. Any exception while handling answers 400 with the exception text.
 */
package standin;

import com.evlabex.ecom.model.CustomField;
import com.evlabex.ecom.model.Notification;
import com.evlabex.ecom.model.Notifications;
import com.evlabex.ecom.model.Payment;
import com.evlabex.ecom.model.Status;
import com.evlabex.ecom.model.ThreeD;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Evlabex payment server (outside this app), run on this machine by tests and the
 * README's example. It speaks what RestApi sends: POST /payments with the payment as XML and the
 * signature in the Signature header; GET /payments/search?merchant-account-id=..&request-id=..
 * answers the payment stored under that request id. A payment is checked (signature, merchant
 * account, request id, amount and currency, card number by Luhn, expiry not past) and answered
 * with a new transaction id, its state and statuses: 201.0000 on success, a 4xx status on a
 * refusal, 409.2020 while a card that needs a one-time code (see requireOtp) has none or a wrong
 * one, and, for
 * attempt-three-d, the 3-D Secure data and the notify URL.
 */
public class PaymentServer {
    public static final String OTP_CODE = "elastic-api.ee.otp_code";

    private final HttpServer server;
    private final Persister persister = new Persister(new AnnotationStrategy());
    private final Map<String, Payment> byRequestId = new HashMap<>();
    private final Map<String, Payment> waitingForOtp = new HashMap<>();
    private final Map<String, String> otpCodes = new HashMap<>();

    public PaymentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/payments", this::handle);
        server.createContext("/acs", exchange -> send(exchange, 200, "<html><body>ACS</body></html>"));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Payments with this card number are answered 409.2020 until they carry this one-time code. */
    public synchronized void requireOtp(String cardNumber, String code) {
        otpCodes.put(cardNumber, code);
    }

    public synchronized Payment stored(String requestId) {
        return byRequestId.get(requestId);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                Payment payment = persister.read(Payment.class, read(exchange.getRequestBody()));
                Payment answer = pay(payment, exchange.getRequestHeaders().getFirst("Signature"));
                respond(exchange, answer);
            } else {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                Payment stored = byRequestId.get(query.get("request-id"));
                if (stored == null || !stored.getMerchantAccountId().equals(query.get("merchant-account-id"))) {
                    Payment missing = new Payment();
                    missing.setStatuses(status("404.1001", "The payment does not exist."));
                    respond(exchange, missing);
                } else {
                    respond(exchange, stored);
                }
            }
        } catch (Exception e) {
            send(exchange, 400, e.toString());
        }
    }

    private Payment pay(Payment payment, String signature) {
        Payment answer = payment;
        answer.setTransactionId(UUID.randomUUID().toString());
        String refusal = check(payment, signature);
        String otp = otpCode(payment);
        Payment parent = payment.getParentTransactionId() == null ? null : waitingForOtp.get(payment.getParentTransactionId());
        if (refusal == null && byRequestId.containsKey(payment.getRequestId()) && parent == null) {
            refusal = "400.1018 The same request id was used before.";
        }
        if (refusal != null) {
            answer.setTransactionState("failed");
            answer.setStatuses(status(refusal.substring(0, 8), refusal.substring(9)));
            return answer;
        }
        if (parent == null && payment.getCard() != null && otpCodes.containsKey(payment.getCard().getAccountNumber())) {
            answer.setTransactionState("in-progress");
            answer.setStatuses(status("409.2020", "A one-time code is required."));
            waitingForOtp.put(answer.getTransactionId(), answer);
            return answer;
        }
        if (parent != null && (otp == null || !otp.equals(otpCodes.get(parent.getCard().getAccountNumber())))) {
            answer.setTransactionState("in-progress");
            answer.setStatuses(status("409.2020", "A one-time code is required."));
            waitingForOtp.put(answer.getTransactionId(), parent);
            return answer;
        }
        if (parent != null) {
            waitingForOtp.remove(payment.getParentTransactionId());
        }
        if (payment.getThreeD() != null && Boolean.TRUE.equals(payment.getThreeD().getAttemptThreeD())) {
            ThreeD threeD = payment.getThreeD();
            threeD.setAcsUrl(url() + "acs");
            threeD.setPareq("pareq-" + answer.getTransactionId());
            Notification notification = new Notification();
            notification.setUrl(url() + "engine/mobile/v2/notify");
            ArrayList<Notification> notifications = new ArrayList<>();
            notifications.add(notification);
            answer.setNotifications(new Notifications(notifications, null));
        }
        answer.setTransactionState("success");
        answer.setStatuses(status("201.0000", "The resource was successfully created."));
        byRequestId.put(payment.getRequestId(), answer);
        return answer;
    }

    /** The first refusal as "code description", or null for a good payment. */
    private static String check(Payment payment, String signature) {
        if (signature == null || signature.isEmpty()) {
            return "403.1166 The signature is missing.";
        }
        if (isBlank(payment.getMerchantAccountId())) {
            return "400.1021 The merchant account id is missing.";
        }
        if (isBlank(payment.getRequestId())) {
            return "400.1016 The request id is missing.";
        }
        if (payment.getRequestedAmount() != null) {
            String currency = payment.getRequestedAmount().getCurrency();
            try {
                if (new BigDecimal(payment.getRequestedAmount().getAmount()).signum() < 0) {
                    return "400.1029 The amount is negative.";
                }
            } catch (RuntimeException e) {
                return "400.1029 The amount is not a number.";
            }
            if (currency == null || !currency.matches("[A-Za-z]{3}")) {
                return "400.1030 The currency is invalid.";
            }
        }
        if (payment.getCard() != null) {
            String number = payment.getCard().getAccountNumber();
            if (number == null || !number.matches("\\d{12,19}") || !luhn(number)) {
                return "400.1048 The card number is invalid.";
            }
            try {
                int month = Integer.parseInt(payment.getCard().getExpirationMonth());
                int year = Integer.parseInt(payment.getCard().getExpirationYear());
                year = year < 100 ? year + 2000 : year;
                Calendar now = Calendar.getInstance();
                int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
                if (month < 1 || month > 12 || year * 12 + month < thisMonth) {
                    return "400.1049 The card has expired.";
                }
            } catch (NumberFormatException e) {
                return "400.1049 The expiry date is invalid.";
            }
        }
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static String otpCode(Payment payment) {
        if (payment.getCustomFields() != null) {
            for (CustomField field : payment.getCustomFields()) {
                if (OTP_CODE.equals(field.getFieldName()) && !isBlank(field.getFieldValue())) {
                    return field.getFieldValue();
                }
            }
        }
        return null;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static ArrayList<Status> status(String code, String description) {
        Status status = new Status();
        status.setCode(code);
        status.setDescription(description);
        status.setSeverity(code.startsWith("2") ? "information" : "error");
        ArrayList<Status> statuses = new ArrayList<>();
        statuses.add(status);
        return statuses;
    }

    private void respond(HttpExchange exchange, Payment payment) throws Exception {
        StringWriter xml = new StringWriter();
        persister.write(payment, xml);
        String code = payment.getStatuses() == null ? "200" : payment.getStatuses().get(0).getCode();
        send(exchange, code.startsWith("2") || code.equals("409.2020") ? 200 : Integer.parseInt(code.substring(0, 3)), xml.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
