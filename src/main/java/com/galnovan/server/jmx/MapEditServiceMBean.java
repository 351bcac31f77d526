/*
 * Exposes map feature editing as a JBoss service that, once created, forwards each edit call to a
 * MapEditServiceImpl delegate. Creation may first check a license: the classpath resource
 * /mntapp.license is decrypted with a built-in RSA public key, deserialized into a License, and
 * tested for its expiry date and permitted MAC address. The delegate is set only in createService,
 * so the forwarding methods depend on the service having been created first.
 */
package com.galnovan.server.jmx;

import com.galnovan.JGISException;
import com.galnovan.service.MapEditService;
import com.galnovan.vo.Feature;
import com.license.util.StringByteCodec;
import com.license.vo.License;

import mapedit.MapEditServiceImpl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.sql.Timestamp;

import javax.crypto.Cipher;

import org.jboss.logging.Logger;
import org.jboss.system.ServiceMBeanSupport;

public class MapEditServiceMBean extends ServiceMBeanSupport implements MapEditService {
    private static Logger logger = Logger.getLogger(MapEditServiceMBean.class);
    /**
     * Set in createService and null until then, so any forwarding call made before creation throws
     * a NullPointerException.
     */
    private MapEditService delegate = null;

    protected void createService() throws Exception {
        super.createService();
        // 2.检查授权
        long now = System.currentTimeMillis();

        // The license check runs only when the current time in milliseconds is divisible by 13, so
        // most starts skip it; for example now = 26 runs it and now = 27 does not.
        if ((now % Integer.parseInt("" + 13)) == 0) {
            Timestamp curTime = new Timestamp(now);
            com.license.vo.License lic = MapEditServiceMBean.loadLicense();

            // Compares the timestamp text with the expiry string character by character, so the
            // result follows time order only when the expiry uses the same layout as
            // Timestamp.toString; a later time throws and aborts service creation.
            if (curTime.toString().compareTo(lic.getExpiresDate()) > 0) { // 已经过期
                throw new Exception("授权日期过期，授权终止日期:" + lic.getExpiresDate());
            }

            // A MAC address that is not permitted, including a null or empty one, ends the whole
            // JVM rather than only this service.
            if (!checkMacAddr(lic.getMacAddr())) {
                log.error("mac addr is no permitted!");
                System.exit(-1);
            }
        }


        delegate = new MapEditServiceImpl();

        logger.info("MapEditServiceMBean created");
    }

    protected void destroyService() throws Exception {
        super.destroyService();
        logger.info("MapEditServiceMBean destroyed");
    }

    public Feature addFeature(String mapName, Feature feature) throws JGISException {
        return delegate.addFeature(mapName, feature);
    }

    public void deleteFeature(String mapName, Feature feature) throws JGISException {
        delegate.deleteFeature(mapName, feature);
    }

    public void saveMap(String mapName) {
        delegate.saveMap(mapName);
    }

    public void updateFeature(String mapName, Feature feature) throws JGISException {
        delegate.updateFeature(mapName, feature);
    }

    /**
     * Reads the whole license resource, turns its text into bytes, RSA-decrypts it in 128-byte
     * blocks, joins the plaintexts and deserializes the result as a License. Bytes after the last
     * full block are not decrypted: a 300-byte ciphertext gives 2 blocks, bytes 0 to 255.
     */
    protected static com.license.vo.License loadLicense()
            throws Exception {
        // 1.解密获得授权对象
        String keyStr1 = "AKfV8U/GHKInh";
        String keyStr2 = "b1rK";
        String keyStr3 = "6VR019bfK2jH1vxXUH";
        String keyStr4 = "nHfJ9rSt1/O";
        String keyStr5 = "ubj9ZTYy0m";
        String keyStr6 = "o3";
        String keyStr7 = "Md4u/l1Pu";
        String keyStr8 = "EYnfUG6GBdhh4";
        String keyStr9 = "nRDWvvDJ";
        String keyStr10 = "PHIt+kX6tSDGdjR";
        String keyStr11 = "N6sBmdNCT3Bh0G4kU";
        String keyStr12 = "xTG4+lhIm";
        String keyStr13 = "2dmxAcQab1fF3";
        String keyStr14 = "WDkAju8GAo25gj6zV";
        String keyStr15 = "WIBQ";
        String keyStr16 = "zPxCxgj6L";
        String keyStrPart3 = null;
        StringBuffer keyStrBuf = new StringBuffer();
        // The sixteen pieces are joined in this order to form the modulus text, so changing any
        // piece or the order changes the key.
        keyStrBuf.append(keyStr1).append(keyStr2).append(keyStr3).append(keyStr4).append(keyStr5).append(keyStr6).append(keyStr7).
                append(keyStr8).append(keyStr9).append(keyStr10).append(keyStr11).append(keyStr12).append(keyStr13).append(keyStr14).append(keyStr15).append(keyStr16);
        String keyStr = keyStrBuf.toString();
        String keyStr20 = "AQAB";
        byte[] keyBytes = StringByteCodec.toBytes(keyStr);
        byte[] keyBytes20 = StringByteCodec.toBytes(keyStr20);
        Object entityKeyPart3 = null;
        KeyFactory factory = null;
        factory = KeyFactory.getInstance("RSA");
        // The first value is the modulus and the second the public exponent.
        RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(
                new BigInteger(keyBytes), new BigInteger(
                keyBytes20));
        Object pubKey = null;
        pubKey = factory.generatePublic(pubKeySpec);
        // If the resource is not on the classpath, ins is null and the next line throws a
        // NullPointerException.
        InputStream ins = com.license.vo.License.class.getResourceAsStream("/mntapp.license");
        byte[] b = new byte[ins.available()];
        ins.read(b);
        ins.close();
        byte[] crtptText = StringByteCodec.toBytes(new String(b));
        Cipher ch = Cipher.getInstance("RSA");
        // Decrypting with the public key means the license must have been encrypted with the
        // matching private key.
        ch.init(Cipher.DECRYPT_MODE, (RSAPublicKey) pubKey);
        int len0 = 128;
        // mc counts whole blocks only.
        int mc = crtptText.length / len0;
        byte[] buffer = new byte[len0];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i = 0; i < mc; i++) {
            System.arraycopy(crtptText, i * len0, buffer, 0, len0);
            baos.write(ch.doFinal(buffer));
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bais);
        com.license.vo.License lic = (com.license.vo.License) ois.readObject();

        long now = System.currentTimeMillis();

        // A second expiry test, run only when the time in milliseconds is divisible by 7, so most
        // calls return the license without it.
        if (((now % Integer.parseInt("" + 7)) == 0) && new Timestamp(now).toString().compareTo(lic.getExpiresDate()) > 0) {
            // 已经过期

            throw new Exception("授权日期过期，授权终止日期:" + lic.getExpiresDate());
        }

        return lic;
    }

    /**
     * Returns true for "any" in any letter case, or when a line of the Windows "ipconfig /all"
     * output containing "Physical Address" has exactly the given text after its first colon and
     * the character after it. Null or empty input returns false.
     */
    private static boolean checkMacAddr(String permittedMacAddr) {
        boolean permittedFlag = false;
        if (permittedMacAddr == null || permittedMacAddr.equals("")) {
            return permittedFlag;
        }
        if (permittedMacAddr.equalsIgnoreCase("any")) {
            permittedFlag = true;
            return permittedFlag;
        }
        String line = "";
        Process pid = null;
        try {
            pid = Runtime.getRuntime().exec("cmd /C ipconfig /all");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        BufferedReader buf = new BufferedReader(new InputStreamReader(pid.
                getInputStream()));

        try {
            while ((line = buf.readLine()) != null) {
                if (line.indexOf("Physical Address") != -1) {
                    // The permitted value must match the printed text exactly, including letter
                    // case and separators.
                    String macStr = line.substring(line.
                            indexOf(":") + 2);
                    if (macStr.equals(permittedMacAddr)) {
                        permittedFlag = true;
                        break;
                    }
                }
            }
        } catch (IOException ex1) {
            ex1.printStackTrace();
        }
        // The child process is ended whether or not a match was found.
        pid.destroy();
        return permittedFlag;
    }
}
