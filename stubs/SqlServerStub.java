/*
 * Stand-in for SQL Server, for this project's runs and tests: SQL Server itself can't be had here.
 * It listens on 127.0.0.1:1433 and speaks the small part of TDS that the mssql-jdbc driver uses for
 * DriverManager.getConnection and prepareStatement(sql).executeQuery(): prelogin (no encryption),
 * the login of user sa (any password), and the sp_executesql RPC or a plain SQL batch. Each
 * statement runs on an in-memory H2 database that holds the tables protein and pro (id, section),
 * loaded from sample/protein.csv and sample/pro.csv. Rows come back as nvarchar columns; a
 * statement that H2 refuses comes back as an error token, so the driver throws SQLException.
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlServerStub {
	static final String DB = "jdbc:h2:mem:master;DB_CLOSE_DELAY=-1";
	// SQL_Latin1_General_CP1_CI_AS: LCID 0x0409, flags, sort id 52
	static final byte[] COLLATION = { 0x09, 0x04, (byte) 0xD0, 0x00, 0x34 };

	public static void main(String[] args) throws Exception {
		Connection db = DriverManager.getConnection(DB);
		load(db, "protein");
		load(db, "pro");
		ServerSocket server = new ServerSocket(1433, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("SQL Server stand-in listening on 127.0.0.1:1433");
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	// 按行读入 "id,section"
	static void load(Connection db, String table) throws Exception {
		db.createStatement().execute("create table " + table + "(id int primary key, section varchar(100))");
		PreparedStatement insert = db.prepareStatement("insert into " + table + " values(?, ?)");
		BufferedReader in = new BufferedReader(new InputStreamReader(
				SqlServerStub.class.getResourceAsStream("/sample/" + table + ".csv"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.split(",", 2);
			insert.setInt(1, Integer.parseInt(f[0]));
			insert.setString(2, f[1]);
			insert.executeUpdate();
		}
	}

	static void serve(Socket socket) {
		try (Socket s = socket; Connection db = DriverManager.getConnection(DB)) {
			s.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				// 读一条完整的消息：包头 8 字节，状态位 1 表示最后一个包
				ByteArrayOutputStream message = new ByteArrayOutputStream();
				byte[] head = new byte[8];
				do {
					in.readFully(head);
					byte[] body = new byte[((head[2] & 0xFF) << 8 | (head[3] & 0xFF)) - 8];
					in.readFully(body);
					message.write(body);
				} while ((head[1] & 1) == 0);
				ByteBuffer req = ByteBuffer.wrap(message.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				switch (head[0]) {
				case 0x12: // prelogin: version 15.0, encryption not supported
					// Prelogin always answers that encryption is not supported, whatever the
					// client asks, unlike SQL Server, which can negotiate TLS.
					reply.write(new byte[] { 0, 0, 11, 0, 6, 1, 0, 17, 0, 1, (byte) 0xFF, 15, 0, 0, 0, 0, 0, 2 });
					break;
				case 0x10: // login7
					login(req, reply);
					break;
				case 0x03: // RPC sp_executesql: first parameter is the statement
					// Only the statement text is read; the parameter definitions and values after
					// it are never used, unlike SQL Server's sp_executesql, which binds them.
					int pos = req.getInt(0);
					pos += req.getShort(pos) == (short) 0xFFFF ? 4 : 2 + 2 * req.getShort(pos);
					pos += 2; // option flags
					pos += 1 + 2 * req.get(pos); // parameter name
					pos += 1 + 1 + 2 + 5; // status, nvarchar type, max length, collation
					run(db, text(req, pos + 2, req.getShort(pos) & 0xFFFF), reply);
					break;
				case 0x01: // SQL batch after ALL_HEADERS
					run(db, text(req, req.getInt(0), req.limit() - req.getInt(0)), reply);
					break;
				default:
					done(reply, 0, 0, 0);
				}
				send(out, reply.toByteArray());
			}
		} catch (EOFException e) {
			// client closed the connection
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void login(ByteBuffer req, ByteArrayOutputStream r) {
		String user = text(req, req.getShort(40), 2 * req.getShort(42));
		// Only the user name is checked and the password is ignored, unlike SQL Server, which
		// rejects a wrong one.
		if (!user.equalsIgnoreCase("sa")) {
			error(r, 18456, 14, "Login failed for user '" + user + "'.");
			done(r, 2, 0, 0);
			return;
		}
		r.write(0xE3); // envchange: database collation
		le(r, 8, 2);
		r.write(7);
		r.write(5);
		r.write(COLLATION, 0, 5);
		r.write(0);
		String name = "SQL Server stand-in";
		r.write(0xAD); // loginack, TDS 7.4
		le(r, 1 + 4 + 1 + 2 * name.length() + 4, 2);
		r.write(1);
		r.write(new byte[] { 0x74, 0, 0, 4 }, 0, 4);
		r.write(name.length());
		ucs(r, name);
		r.write(new byte[] { 15, 0, 0, 0 }, 0, 4);
		done(r, 0, 0, 0);
	}

	static void run(Connection db, String sql, ByteArrayOutputStream r) {
		try (Statement st = db.createStatement()) {
			if (!st.execute(sql)) {
				done(r, 0x10, 0, st.getUpdateCount());
				return;
			}
			ResultSet rs = st.getResultSet();
			int n = rs.getMetaData().getColumnCount();
			// Every column goes out as nvarchar whatever its type, so an int id arrives as text,
			// unlike SQL Server, which sends each column's own type.
			r.write(0x81); // colmetadata, every column nvarchar(4000)
			le(r, n, 2);
			for (int c = 1; c <= n; c++) {
				le(r, 0, 4);
				le(r, 1, 2);
				r.write(0xE7);
				le(r, 8000, 2);
				r.write(COLLATION, 0, 5);
				String name = rs.getMetaData().getColumnLabel(c);
				r.write(name.length());
				ucs(r, name);
			}
			long rows = 0;
			for (; rs.next(); rows++) {
				r.write(0xD1);
				for (int c = 1; c <= n; c++) {
					String v = rs.getString(c);
					le(r, v == null ? 0xFFFF : 2 * v.length(), 2);
					if (v != null)
						ucs(r, v);
				}
			}
			done(r, 0x10, 0xC1, rows);
		} catch (SQLException e) {
			// The error number is H2's code, not SQL Server's own numbering.
			error(r, e.getErrorCode(), 16, e.getMessage());
			done(r, 2, 0, 0);
		}
	}

	static void error(ByteArrayOutputStream r, int number, int severity, String message) {
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		le(t, number, 4);
		t.write(1); // state
		t.write(severity);
		le(t, message.length(), 2);
		ucs(t, message);
		t.write(0); // server name
		t.write(0); // procedure name
		le(t, 1, 4); // line number
		r.write(0xAA);
		le(r, t.size(), 2);
		r.write(t.toByteArray(), 0, t.size());
	}

	static void done(ByteArrayOutputStream r, int status, int command, long rows) {
		r.write(0xFD);
		le(r, status, 2);
		le(r, command, 2);
		le(r, rows, 8);
	}

	// 回复按 4096 字节分包
	static void send(OutputStream out, byte[] payload) throws Exception {
		ByteArrayOutputStream packets = new ByteArrayOutputStream();
		int id = 1;
		for (int off = 0; off == 0 || off < payload.length; off += 4088, id++) {
			int len = Math.min(4088, payload.length - off);
			boolean last = off + len >= payload.length;
			packets.write(new byte[] { 4, (byte) (last ? 1 : 0), (byte) ((len + 8) >> 8), (byte) (len + 8), 0, 0, (byte) id, 0 });
			packets.write(payload, off, len);
		}
		out.write(packets.toByteArray());
		out.flush();
	}

	static String text(ByteBuffer b, int off, int len) {
		return new String(b.array(), off, len, StandardCharsets.UTF_16LE);
	}

	static void ucs(ByteArrayOutputStream b, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_16LE);
		b.write(bytes, 0, bytes.length);
	}

	static void le(ByteArrayOutputStream b, long v, int n) {
		for (int i = 0; i < n; i++)
			b.write((int) (v >> (8 * i)));
	}
}
