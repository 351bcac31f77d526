/*
 * Stand-in for the JBoss 4 server, which is not rebuilt here: it runs MapEditServiceMBean's lifecycle
 * and calls the service with one operation a line from standard input (see README).
 */
package host;

import com.galnovan.server.jmx.MapEditServiceMBean;
import com.galnovan.vo.Coord;
import com.galnovan.vo.Feature;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ServiceHost {
    public static void main(String[] args) throws Exception {
        MapEditServiceMBean service = new MapEditServiceMBean();
        try {
            service.create();
            service.start();
        } catch (Exception e) {
            System.out.println("start refused: " + e);
            // A refused start exits the process here, unlike the application server this imitates,
            // which marks the service as failed and keeps running.
            System.exit(1);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            try {
                Feature feature = new Feature();
                if (words[0].equals("save")) {
                    service.saveMap(words[1]);
                    System.out.println("saved " + words[1]);
                    continue;
                } else if (words[0].equals("add")) {
                    feature.setClassId(Long.parseLong(words[2]));
                    feature.setMarkLoc(new Coord(Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                    feature.setName(words[5]);
                    service.addFeature(words[1], feature);
                } else {
                    feature.setLayerId(Short.parseShort(words[2]));
                    feature.setId(Long.parseLong(words[3]));
                    feature.setMarkLoc(new Coord(Double.parseDouble(words[4]), Double.parseDouble(words[5])));
                    if (words[0].equals("update")) {
                        feature.setName(words[6]);
                        service.updateFeature(words[1], feature);
                    } else if (words[0].equals("delete")) {
                        service.deleteFeature(words[1], feature);
                    } else {
                        throw new IllegalArgumentException("unknown operation " + words[0]);
                    }
                }
                System.out.println(words[0] + ": id " + feature.getId() + ", layer " + feature.getLayerId());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        service.stop();
        service.destroy();
    }
}
