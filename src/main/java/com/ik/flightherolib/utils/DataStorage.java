/*
 * Keeps an in-memory index of ticket photos keyed by folder name and rebuilds it from the ticket
 * folder on disk whenever a public getter runs. loadPhotos scans the subfolders, getFolderName
 * turns a flight into its folder key (null becomes "unidentified"), and the save, add and remove
 * methods update that index and the flight-ticket table, then post an OnTicketsUpdateEvent on the
 * bus. addOrPutPhoto reloads before it adds, so an entry added in memory lasts only until the next
 * reload. copyDirectory is a separate recursive helper for copying a file tree.
 */
package com.ik.flightherolib.utils;

import android.graphics.Bitmap;

import com.ik.flightherolib.Router;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnTicketsUpdateEvent;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.phantoms.TicketPhantom;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataStorage {

    public static interface PhotoRemoveListener {
        public void onPhotoRemoved();
    }

    /**
     * Stays null until loadPhotos first runs; removePhotoFromTable reads it without reloading, so
     * it relies on an earlier load.
     */
    public static Map<String, List<PhotoItem>> photosByFolder;

    /**
     * Each call builds a new map, so maps or lists that callers kept from an earlier call are no
     * longer the live index.
     */
    public static void loadPhotos() {
        photosByFolder = new HashMap<>();
        File folder = Router.getFlightTicketsFolder();

        // listFiles returns null when the folder is missing or unreadable, which leaves the map
        // empty.
        if (folder != null && folder.listFiles() != null) {
            for (File dirInFolder : folder.listFiles()) {
                if (dirInFolder.isDirectory()) {
                    // An empty subfolder is left out of the index, and its name is used as the key
                    // to delete the matching flight-ticket record.
                    if (dirInFolder.listFiles().length == 0) {
                        StorageHelper.getInstance().getFlightTicket().delete(dirInFolder.getName());
                    }
                    else {
                        List<PhotoItem> photosInSubFolder = new ArrayList<>();

                        for (File photo : dirInFolder.listFiles()) {
                            photosInSubFolder.add(Router.getTicket(dirInFolder.getName(), photo.getName()));
                        }

                        if (photosInSubFolder.size() > 0) {
                            photosByFolder.put(dirInFolder.getName(), photosInSubFolder);
                        }
                    }
                }
            }
        }
    }

    /**
     * The photo goes into the flight's folder, or into "unidentified" for a null flight. Only a
     * non-null flight is inserted into the ticket table.
     */
    public static PhotoItem saveNewPhoto(FlightItem itemNewFolderTo, String path){
        PhotoItem photo;
        String folderTo = getFolderName(itemNewFolderTo);

        if (itemNewFolderTo == null) {
            photo = Router.getTicket(folderTo, path);
            addOrPutPhoto(photo, folderTo);
        }
        else {
            photo = Router.getTicket(folderTo, path);
            addOrPutPhoto(photo, folderTo);
        }

        if(itemNewFolderTo != null){
            StorageHelper.getInstance().getFlightTicket().insert(itemNewFolderTo);
        }
        BusProvider.loadAndPost(new OnTicketsUpdateEvent());

        return photo;
    }

    /**
     * ticket is dereferenced at once, so it must not be null. If decoding fails, the method
     * returns with only photo.code changed.
     */
    public static void addToIndefinened(PhotoItem photo, FlightItem ticket){
        photo.code = ticket.code;

        // Decodes the source image with the size argument 410, then saves it into the ticket's
        // folder under a newly generated name.
        Bitmap b = TicketPhantom.decodeFile(new File(photo.pathToPhoto), 410);

        String pathToPhoto = TicketPhantom.getPhotoName();

        if (b != null) {
            TicketPhantom.savePhotoToSdCard(b, pathToPhoto, ticket);
            b.recycle();
        } else {
            return;
        }

        // Deletes the original file and drops the photo from the index before it is re-added under
        // the ticket's folder key.
        removePhoto(photo, null);

        if(ticket != null){
            addOrPutPhoto(photo, getFolderName(ticket));
        }
        else{
            addOrPutPhoto(photo, getFolderName(ticket));
        }

        StorageHelper.getInstance().getFlightTicket().insert(ticket);
        BusProvider.loadAndPost(new OnTicketsUpdateEvent());
    }

    /**
     * Matching uses PhotoItem.equals. A photo that is already present is moved to the end of the
     * list instead of being added twice.
     */
    public static void addOrPutPhoto(PhotoItem photo, String folder){
        List<PhotoItem> photos = getPhotos().get(folder);
        if(photos == null){
            photos = new ArrayList<>();
            photos.add(photo);
            getPhotos().put(folder, photos);
        }else{
            if(!photos.contains(photo)){
                photos.add(photo);
            }else{
                photos.remove(photo);
                photos.add(photo);
            }
        }
    }

    /**
     * Returns the live list from the index. If the key is missing, an empty list is stored under
     * it first, so callers always get a non-null list.
     */
    public static List<PhotoItem> getPhotos(FlightItem item){
        String folderName = getFolderName(item);

        List<PhotoItem> photoItems;

        if ( item != null ) {
            photoItems = getPhotos().get(folderName);
            if(photoItems == null){
                photoItems = new ArrayList<>();
                getPhotos().put(folderName, photoItems);
            }
        } else {
            photoItems = getPhotos().get(folderName);
            if(photoItems == null){
                photoItems = new ArrayList<>();
                getPhotos().put(folderName, photoItems);
            }
        }

        return photoItems;
    }

    public static List<PhotoItem> getAllPhotos(){
        loadPhotos();

        List<PhotoItem> photos = new ArrayList<>();

        Collection<List<PhotoItem>> folderPhotos = photosByFolder.values();
        for(List<PhotoItem> itemList : folderPhotos){
            photos.addAll(itemList);
        }
        return photos;
    }

    public static List<PhotoItem> getAllIdentifiedPhotos() {
        loadPhotos();
        List<PhotoItem> items = new ArrayList<>();
        // Collects every folder's photos except those under the literal "unidentified" key used
        // for null flights.
        for (String key : photosByFolder.keySet()) {
            if(key.equals("unidentified")){
                continue;
            }
            items.addAll(photosByFolder.get(key));
        }
        return items;
    }

    public static List<PhotoItem> getAllUnidentifiedPhotos(){
        loadPhotos();
        return DataStorage.getPhotos(null);
    }

    /**
     * Every call rescans the disk and replaces the map.
     */
    public static Map<String, List<PhotoItem>> getPhotos(){
        loadPhotos();
        return photosByFolder;
    }

    public static int getPhotosCount(){
        loadPhotos();
        int allFlightsPhotosSize = 0;
        for(List<PhotoItem> itemList : photosByFolder.values()){
            allFlightsPhotosSize += itemList.size();
        }

        return allFlightsPhotosSize;
    }

    /**
     * The listener, the index removal and the bus event happen only if the file was actually
     * deleted, and the delete result is returned.
     */
    public static boolean removePhoto(PhotoItem photo, PhotoRemoveListener listener) {
        File photoFile = new File(photo.pathToPhoto);
        boolean isDeleted = photoFile.delete();
        if(isDeleted){
            if(listener != null){
                listener.onPhotoRemoved();
            }
            removePhotoFromTable(photo, null);

            BusProvider.loadAndPost(new OnTicketsUpdateEvent());
        }

        return isDeleted;
    }

    /**
     * Removes the first equal entry from each folder list and notifies the listener once for each
     * list where it was found.
     */
    public static void removePhotoFromTable(PhotoItem photo, PhotoRemoveListener listener) {
        Collection<List<PhotoItem>> values = photosByFolder.values();
        for(List<PhotoItem> itemList : values){
            for(PhotoItem storedPhoto : itemList){
                if(!storedPhoto.equals(photo)){
                    continue;
                }
                itemList.remove(storedPhoto);
                if(listener != null){
                    listener.onPhotoRemoved();
                }
                // Stopping after the removal keeps the loop from continuing over a list it has
                // just modified, which would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * For example, airline code "AA", flight number "100" and code "5" give "AA 100_5", and "AA
     * 100_5-" for a codeshare. A code of "0" uses the schedule's flight name plus "_" and
     * totalTime.
     */
    public static String getFolderName(FlightItem ticket) {
        String folderName = "";

        if (ticket != null) {
            String code = ticket.airline.code.toString();
            String number = ticket.flightNumber.toString();
            String flightCode = ticket.code.toString();

            // The != test compares references; the equals call is what actually decides the case.
            if (flightCode != "0" && !flightCode.equals("0")) {
                folderName = code + " " + number + "_" + flightCode;
            } else {
                FlightSchedule schedule = new FlightSchedule();
                schedule.add(ticket);
                folderName = schedule.getFlightName() + "_" + String.valueOf(ticket.totalTime);
            }

            if (ticket.isCodeshare) {
                folderName += "-";
            }
        }

        if(ticket == null){
            folderName = "unidentified";
        }

        return folderName;
    }

    /**
     * Directories are recreated and walked child by child; each file is copied by
     * DataFilesUtil.copy. An IOException is thrown when a needed directory cannot be created.
     */
    public static void copyDirectory(File sourceLocation, File targetLocation)
            throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            // make sure the parent directory of the target file exists
            File directory = targetLocation.getParentFile();
            // Creates any missing parent directories so that a single file can be copied into a
            // path that does not exist yet.
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            DataFilesUtil.copy(sourceLocation, targetLocation);
        }
    }
}
