package ru.alleno.apprint;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.util.HashMap;
import java.util.Map;

/**
 * Кодовая страница принтера: байты 0x00-0x7F - ASCII, 0x80-0xFF - по таблице из 128 символов
 * (U+FFFD - позиция без символа). Не зависит от набора кодировок устройства.
 */
abstract class SingleByteCharset extends Charset {

	private final String _upperHalf;

	private final Map<Character, Byte> _encodeMap = new HashMap<Character, Byte>();

	SingleByteCharset(String canonicalName, String[] aliases, String upperHalf) {
		super(canonicalName, aliases);
		_upperHalf = upperHalf;
		for (int i = 0; i < 128; i++) {
			char ch = upperHalf.charAt(i);
			if (ch != '\uFFFD')
				_encodeMap.put(ch, (byte) (0x80 + i));
		}
	}

	@Override
	public boolean contains(Charset cs) {
		return cs == this;
	}

	@Override
	public CharsetDecoder newDecoder() {
		return new CharsetDecoder(this, 1f, 1f) {
			@Override
			protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
				while (in.hasRemaining()) {
					if (!out.hasRemaining())
						return CoderResult.OVERFLOW;
					int b = in.get() & 0xFF;
					out.put(b < 0x80 ? (char) b : _upperHalf.charAt(b - 0x80));
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}

	@Override
	public CharsetEncoder newEncoder() {
		return new CharsetEncoder(this, 1f, 1f, new byte[] { '?' }) {
			@Override
			protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
				while (in.hasRemaining()) {
					char ch = in.get(in.position());
					Byte b = ch < 0x80 ? Byte.valueOf((byte) ch) : _encodeMap.get(ch);
					if (b == null)
						return CoderResult.unmappableForLength(1);
					if (!out.hasRemaining())
						return CoderResult.OVERFLOW;
					out.put(b);
					in.position(in.position() + 1);
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}
}
