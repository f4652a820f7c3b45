/*
 * Shows a vehicle's geofence boundaries on a Google map with a list below it, and lets the user
 * draw, type, name, update and delete them through RoboSpice requests. The action button's text is
 * the screen's state: Add starts drawing, map taps add corners while it reads Finish, Finish
 * closes the polygon and asks for a type, Save names or updates, and Edit opens a dialog for the
 * picked boundary. boundaries holds the listed items, polygons maps each id to its drawn shape,
 * and newBoundary and selectedBoundary hold the shape being drawn and the one picked. Data loads
 * on each resume, and editing opens only after the map, the vehicle and the map-loaded callback
 * are ready.
 */
package com.obromex.ubi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obromex.dd.local.requests.GetLimitsRequest;
import com.obromex.dd.local.requests.VehicleLocalRequest;
import com.obromex.dd.networking.requests.VehicleLimitsRequest;
import com.obromex.dd.networking.requests.UpdateLimitRequest;
import com.obromex.dd.networking.requests.CreateBoundaryRequest;
import com.obromex.dd.networking.requests.DeleteBoundaryRequest;
import com.obromex.dd.networking.responses.LimitsResponse;
import com.obromex.dd.networking.model.BoundaryItem;
import com.obromex.dd.networking.model.BoundaryType;
import com.obromex.dd.networking.model.Coords;
import com.obromex.dd.networking.model.LimitsArray;
import com.obromex.dd.networking.model.TypedGeofences;
import com.obromex.dd.networking.model.Vehicle;
import com.obromex.tdrive.fleet.R;
import com.obromex.ubi.customviews.BoundaryEditView;
import com.obromex.ubi.utils.LocationUtils;
import com.obromex.ubi.utils.DimensionUtils;
import com.obromex.ubi.utils.ErrorHandler;
import com.obromex.ubi.utils.PolygonUtils;
import com.obromex.ubi.utils.Analytics;
import com.obromex.ubi.utils.MapUtils;
import com.obromex.ubi.utils.DialogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate hands the map to onMapReady, which
 * wires every map and button listener.
 */
public class GeofenceActivity extends MainActivity implements OnMapReadyCallback {

    private MapView mapView;
    private GoogleMap googleMap;
    private LinearLayout contentLayout;
    private Button actionButton;
    private Spinner typeSpinner;
    private ListView boundaryList;
    private BoundaryAdapter adapter;
    private TextView instructionsText;

    /**
     * Boundaries shown on the map and in the list; the adapter reads this list directly, and its
     * order decides which one a map tap picks when shapes overlap.
     */
    private List<BoundaryItem> boundaries;

    /**
     * Drawn polygon for each boundary, keyed by boundary id; redrawSelected looks shapes up here,
     * so every shown boundary needs an entry before it can be selected.
     */
    private HashMap<String, Polygon> polygons;

    /**
     * Last LimitsArray applied; its boundary count gives the number in default names for new
     * boundaries.
     */
    private LimitsArray limits;

    /**
     * Gray polygon of the boundary being created, set once Finish closes the outline and removed
     * when the create request answers.
     */
    private Polygon drawingPolygon;
    /**
     * White outline of the corners tapped so far, replaced on every added point.
     */
    private Polyline drawingLine;

    /**
     * Progress overlay shown while boundaries load.
     */
    private View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so views exist for anything the parent
        // does during its own onCreate.
        setContentView(R.layout.activity_geofence);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_boundaries_activity));
        // The saved id wins over the intent extra, so a recreated screen reloads the same vehicle;
        // with neither, vehicleId stays 0.
        if (savedInstanceState != null)
            vehicleId = savedInstanceState.getLong("_id");
        else if (getIntent() != null)
            vehicleId = getIntent().getLongExtra("_id", 0);
        mapView = findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // Both items start empty so the spinner and map listeners can read their points before
        // anything is selected or drawn.
        newBoundary = new BoundaryItem();
        selectedBoundary = new BoundaryItem();
        polygons = new HashMap<>();
        initViews();
        initControls();
    }

    /**
     * Field initializers run at construction, before onCreate, so this 0 never overwrites the id
     * read there.
     */
    private long vehicleId = 0;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Kept under the same "_id" key that onCreate reads back.
        outState.putLong("_id", vehicleId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        // Boundaries reload on every resume. Before onMapReady, redrawBoundaries skips the map and
        // only resizes and refreshes the list; they are drawn once the vehicle has loaded.
        loadBoundaries();
        mapView.onResume();
        Analytics.trackScreen(this, "Boundaries Screen");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Forwards the low-memory signal to the MapView after requesting a garbage collection.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
        mapView.onLowMemory();
    }

    /**
     * Finds the views; the type spinner starts hidden and appears only when a boundary is picked
     * or a new outline is closed.
     */
    private void initViews() {
        contentLayout = findViewById(R.id.llContent);
        instructionsText = findViewById(R.id.tvInstructions);
        actionButton = findViewById(R.id.btnSave);
        typeSpinner = findViewById(R.id.type_spinner);
        typeSpinner.setVisibility(View.GONE);
        setupTypeSpinner();
        boundaryList = findViewById(R.id.list);
        progressView = findViewById(R.id.llProgress);
        findViewById(R.id.llInstruction).setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Tags mirror the button states; the click handlers themselves compare the button text against
     * string resources.
     */
    private final String addTag = "add";
    private final String editTag = "edit";
    private final String finishTag = "finish";
    private final String saveTag = "save";

    /**
     * Called from onMapReady because the map click listener needs googleMap to exist.
     */
    private void setupListeners() {
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Empty points on selectedBoundary mean no stored boundary is picked, so the type
                // applies to the shape being drawn and only its fill color changes.
                if (selectedBoundary.getPoints().size() == 0) {
                    applyTypeSelection((int) id, newBoundary);
                    // Recolors the gray polygon drawn by chooseBoundaryType to the color of the
                    // chosen type.
                    drawingPolygon.setFillColor(ContextCompat.getColor(GeofenceActivity.this, MapUtils.getBoundaryColor(newBoundary.getBoundaryType())));
                } else {
                    applyTypeSelection((int) id, selectedBoundary);
                    redrawSelected(selectedBoundary);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Taps are handled in two independent steps: picking a boundary in the Add or Edit state,
        // and adding a corner in the Finish state.
        googleMap.setOnMapClickListener(latLng -> {
            if (getString(R.string.add).equalsIgnoreCase(actionButton.getText().toString()) ||
                    getString(R.string.edit_button).equalsIgnoreCase(actionButton.getText().toString())) {
                // The first boundary in list order whose points contain the tap is selected; a tap
                // inside none clears the selection.
                boolean tappedOutside = true;
                for (BoundaryItem boundary : boundaries) {
                    if (PolygonUtils.containsPoint(latLng, boundary.getPoints())) {
                        selectBoundary(boundary);
                        tappedOutside = false;
                        Log.d("poly", String.valueOf(boundaries.indexOf(boundary)));
                        break;
                    }
                }
                if (tappedOutside && selectedBoundary != null) {
                    deselectBoundary();
                }
            }
            // canEdit stays false between the vehicle load and the map-loaded callback, so taps
            // add no corners then.
            if (getString(R.string.GeoFence_finish_button).equalsIgnoreCase(actionButton.getText().toString()) && canEdit) {
                hideTypeSpinner();
                // From the third corner on, a new edge that would cross an earlier one is refused
                // with a warning and the point is not added.
                if (newBoundary.getPoints().size() >= 3 && wouldCross(newBoundary.getPoints(), latLng)) {
                    Toast.makeText(this,
                            getResources().getString(R.string.boundary_lines_warning),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Points are added as LatLng to the point list, which the code reads back as
                    // Coords.
                    newBoundary.getPoints().add(latLng);
                    // The second half of the instructions appears once three corners exist, the
                    // minimum for a polygon.
                    instructionsText.setText(getString(R.string.GeoFence_instructions_pt_a) +
                            (newBoundary.getPoints().size() >= 3 ? getString(R.string.GeoFence_instructions_pt_b) : ""));

                    if (drawingLine != null)
                        drawingLine.remove();

                    // Redraws the whole outline and its markers from the full point list rather
                    // than extending the old line.
                    drawingLine = drawPath(newBoundary.getPoints());
                    // Re-applies the Finish label so the button becomes visible once three corners
                    // exist.
                    setButtonLabel(getString(R.string.GeoFence_finish_button));
                }
            }
        });
        // Dispatches on the exact button text, so each state needs its label to match its string
        // resource.
        actionButton.setOnClickListener(v -> {
            Analytics.logEvent(this, "Add Boundary");
            Button btn = (Button) v;
            if (btn.getText().toString().equals(getString(R.string.add))) {
                beginAddBoundary();
            } else if (btn.getText().toString().equals(getString(R.string.edit_button))) {
                editSelectedBoundary();
            } else if (btn.getText().toString().equals(getString(R.string.GeoFence_finish_button))) {
                chooseBoundaryType();
            } else if (btn.getText().toString().equals(getString(R.string._save))) {
                saveBoundary();
            }
        });

        // Picking from the list is blocked while a new outline has points, so an unsaved shape is
        // not lost.
        boundaryList.setOnItemClickListener((parent, view, position, id) -> {
            if (newBoundary.getPoints().size() == 0) {
                selectBoundary(boundaries.get(position));
                // Zooms to the picked boundary's bounds with 100 px padding.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(computeBounds(selectedBoundary.getPoints()), 100));
            } else {
                Toast.makeText(this, getResources().getString(R.string.boundary_save_current), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Items follow BoundaryType.values() order, so a spinner position equals the type's ordinal;
     * applyTypeSelection and selectSpinnerType rely on this.
     */
    private void setupTypeSpinner() {
        ArrayList<Object> types = new ArrayList<>();
        for (BoundaryType type : BoundaryType.values()) {
            types.add(getString(type.getLabelRes()).toUpperCase());
        }
        typeSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, types));
    }

    /**
     * Sets the starting button state; it reads as loading until the map-loaded callback switches
     * it to Add.
     */
    private void initControls() {
        if (boundaries == null)
            boundaries = new ArrayList<>();
        instructionsText.setText("");
        actionButton.setText(getString(R.string.loading_message));
        // Button colors come from preferences, with the given hex strings as defaults.
        actionButton.setBackground(LocationUtils.createColorDrawable(prefs.getString("buttons_color", "#f15b2a")));
        // Color.parseColor throws on a badly formed string; the exception is caught and the button
        // keeps its default text color.
        try {
            actionButton.setTextColor(Color.parseColor(prefs.getString("buttons_text_color", "#edf1f9")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One adapter for the screen's lifetime, reading the shared boundaries list.
        adapter = new BoundaryAdapter(this);
        boundaryList.setAdapter(adapter);

    }

    /**
     * The spinner's row id is its position, which is used as an index into BoundaryType.values().
     */
    private void applyTypeSelection(int position, BoundaryItem boundaryItem) {
        // Only a stored boundary, one with a non-empty id, changes the button. It shows Save when
        // the chosen type differs from the current one and Edit when they match.
        if (!TextUtils.isEmpty(boundaryItem.getId())) {
            if (BoundaryType.values()[position] != boundaryItem.getBoundaryType()) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getString(R.string._save));
                actionButton.setTag(saveTag);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(getString(R.string.edit_button));
                actionButton.setTag(editTag);
            }
        }
        boundaryItem.setBoundaryType(BoundaryType.values()[position]);
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    // Shows the locally stored boundaries first, then refreshes them from the server.
    private void loadBoundaries() {
        // Two listeners chain: the local result is shown first, and the server request runs after
        // the local one either succeeds or fails.
        showProgress();
        // Server answer: applies the limits and hides progress; on failure the error is reported
        // and the locally loaded boundaries stay.
        RequestListener<LimitsResponse> serverListener = new RequestListener<LimitsResponse>() {
            @Override
            public void onRequestSuccess(LimitsResponse limitsResponse) {
                handleResponse(limitsResponse);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                ErrorHandler.handle(e, GeofenceActivity.this, "");
                hideProgress();
            }

            public void handleResponse(LimitsResponse limitsResponse) {
                applyLimits(limitsResponse.getLimits());
                hideProgress();
            }
        };
        // Local read of the stored boundaries for this vehicle.
        spiceManager.execute(new GetLimitsRequest(vehicleId, VehicleLimitsRequest.LimitType.BOUNDARIES), new RequestListener<LimitsResponse>() {
            @Override
            public void onRequestSuccess(LimitsResponse limitsResponse) {
                handleResponse(limitsResponse);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // No local copy, so progress stays up until the server answers.
                spiceManager.execute(new VehicleLimitsRequest(vehicleId, VehicleLimitsRequest.LimitType.BOUNDARIES), serverListener);
            }

            public void handleResponse(LimitsResponse limitsResponse) {
                applyLimits(limitsResponse.getLimits());
                // Progress hides early only when local data exists; otherwise it waits for the
                // server.
                if (limitsResponse.getLimits() != null)
                    hideProgress();
                // The server request always follows a local success, so local data is replaced by
                // the fresher server copy.
                spiceManager.execute(new VehicleLimitsRequest(vehicleId, VehicleLimitsRequest.LimitType.BOUNDARIES), serverListener);
            }
        });
    }

    private void applyLimits(LimitsArray limits) {
        this.limits = limits;
        // A missing list leaves the boundaries already shown in place. limits is still replaced,
        // and default boundary names count its entries.
        if (this.limits != null) {
            boundaries.clear();
            boundaries.addAll(this.limits.getBoundaries());
            redrawBoundaries(boundaries);
        }
    }

    /**
     * Called once the vehicle has loaded; the map-loaded callback finishes setup and turns editing
     * on.
     */
    private void setupMap() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Runs when the map has finished rendering: switches the button to Add, places the vehicle
        // marker and moves the camera, and resetCamera sets canEdit back to true.
        googleMap.setOnMapLoadedCallback(() -> {
            Log.i("MAP", "uploaded");
            actionButton.setText(getString(R.string.add));
            actionButton.setTag(addTag);
            loadVehicleIcon(getVehicle().getName(), getVehicle().getPhotoUrl(), new LatLng(getVehicle().getLatitude(), getVehicle().getLongitude()));
            instructionsText.setText(getResources().getString(R.string.boundary_press_add));
            resetCamera();

        });
        MapsInitializer.initialize(this);
    }

    /**
     * Shape being drawn; its points are empty whenever no new boundary is in progress.
     */
    private BoundaryItem newBoundary;
    /**
     * Boundary picked on the map or list, an empty item, or null after a tap outside every
     * boundary.
     */
    private BoundaryItem selectedBoundary;

    /**
     * redrawSelected runs before selectedBoundary changes, so the old pick is redrawn in its
     * normal color before the new one turns blue.
     */
    private void selectBoundary(BoundaryItem item) {
        redrawSelected(item);
        selectedBoundary = item;
        showTypeSpinner();
        actionButton.setText(getString(R.string.edit_button));
        actionButton.setTag(editTag);
        selectSpinnerType(selectedBoundary.getBoundaryType().getKey());
        instructionsText.setText(getResources().getString(R.string.GeoFence_boundary_change));
    }

    /**
     * Restores the old pick's normal color, then clears the selection and returns to the Add
     * state.
     */
    private void deselectBoundary() {
        redrawSelected(null);
        selectedBoundary = null;
        actionButton.setText(getString(R.string.add));
        actionButton.setTag(addTag);
        hideTypeSpinner();
        instructionsText.setText(getResources().getString(R.string.boundary_press_add));
    }

    /**
     * A null or empty key selects the first type.
     */
    private void selectSpinnerType(String key) {
        if (key == null || key.isEmpty()) {
            typeSpinner.setSelection(0);
            return;
        }
        // Compares the upper-cased label of the key with each spinner item, the same form
        // setupTypeSpinner builds, and selects the matching position.
        for (int i = 0; i < typeSpinner.getCount(); i++) {
            if (typeSpinner.getItemAtPosition(i).equals(getString(BoundaryType.labelResFor(key)).toUpperCase()))
                typeSpinner.setSelection(i);
        }
    }

    private void showTypeSpinner() {
        typeSpinner.setVisibility(View.VISIBLE);
    }

    private void hideTypeSpinner() {
        typeSpinner.setVisibility(View.GONE);
    }

    /**
     * Does nothing while canEdit is false, leaving the button on its current label.
     */
    private void startNewBoundary() {
        if (canEdit) {
            selectedBoundary = new BoundaryItem();
            newBoundary = new BoundaryItem();
            // A fresh point list, so corners from an earlier outline never carry over.
            newBoundary.setPoints(new TypedGeofences());
            setButtonLabel(getString(R.string.GeoFence_finish_button));
        }
    }

    /**
     * Add handler: starts a new outline and asks the user to tap the map.
     */
    private void beginAddBoundary() {
        startNewBoundary();
        instructionsText.setText(getResources().getString(R.string.Geofence_boundary_tap_anywhere));
    }

    /**
     * Edit handler: opens a dialog filled from the picked boundary, with Submit to save changes
     * and Delete to remove it.
     */
    private void editSelectedBoundary() {
        hideTypeSpinner();

        final BoundaryEditView editView = new BoundaryEditView(this);
        editView.setName(selectedBoundary.getName());
        editView.setStartTime(selectedBoundary.getStartTime());
        editView.setEndTime(selectedBoundary.getEndTime());
        editView.setSelectedDaysByString(selectedBoundary.getDays());

        // Submit closes the dialog only when applyEdits accepts the entered values; otherwise the
        // dialog stays open.
        DialogUtils.showEditDialog(getSupportFragmentManager(), (materialDialog, action) -> {
            if (selectedBoundary.applyEdits(editView)) {
                materialDialog.dismiss();
                updateBoundary(selectedBoundary);
            }
        }, getResources().getString(R.string.submit_), (materialDialog, dialogAction) -> {
            // Delete closes the dialog and sends the delete request at once.
            materialDialog.dismiss();
            Analytics.logEvent(this, "Remove Boundary");
            deleteBoundary(selectedBoundary);
        }, getResources().getString(R.string.delete_), this, editView);
    }

    /**
     * Finish handler: checks that the closing edge, from the last corner back to the first,
     * crosses no other edge before turning the outline into a polygon.
     */
    private void chooseBoundaryType() {
        // The first corner is dropped from the copy so the edge leaving it, which shares its
        // endpoint, is not tested against the closing edge.
        TypedGeofences list = new TypedGeofences();
        list.addAll(newBoundary.getPoints());
        if (list.size() > 0)
            list.remove(0);
        // Example with corners A, B, C, D: the copy is B, C, D, and wouldCross tests only BC
        // against DA, the one edge that touches neither end of the closing edge.
        if (!wouldCross(list, new LatLng(newBoundary.getPoints().get(0).getLatitude(), newBoundary.getPoints().get(0).getLongitude()))) {
            for (Marker marker : pointMarkers)
                marker.remove();
            pointMarkers.clear();
            drawingLine.remove();
            // Draws the closed shape in gray until a type is chosen in the spinner.
            drawingPolygon = MapUtils.drawBoundary(this, googleMap, newBoundary, R.color.gray);
            selectSpinnerType(newBoundary.getBoundaryType().getKey());
            showTypeSpinner();
            actionButton.setText(getString(R.string._save));
            actionButton.setTag(saveTag);
            instructionsText.setText(getResources().getString(R.string.Geofence_boundary_set_type));
        } else {
            Toast.makeText(this,
                    getString(R.string.boundary_lines_warning),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Save handler; empty newBoundary points mean a stored boundary's type was changed, otherwise
     * a new outline is being saved.
     */
    private void saveBoundary() {
        if (newBoundary.getPoints().size() == 0) {
            // A stored boundary whose days, start, end and name are all filled is sent straight
            // away; otherwise a dialog asks for the missing details first.
            if (!selectedBoundary.getDays().isEmpty() && !selectedBoundary.getStartTime().isEmpty() && !selectedBoundary.getEndTime().isEmpty() && !selectedBoundary.getName().isEmpty()) {
                updateBoundary(selectedBoundary);
                hideTypeSpinner();
            } else {
                final BoundaryEditView editView = new BoundaryEditView(this);

                // Default name is the title plus the loaded count plus one; for example, with two
                // loaded boundaries it ends in 3.
                editView.setName(getString(R.string.Geofence_boundry_title) + String.valueOf((limits != null ? limits.getBoundaries().size() : 0) + 1));
                // Empty stored values are passed as null so the dialog falls back to its own
                // defaults.
                editView.setSelectedDaysByString(selectedBoundary.getDays().isEmpty() ? null : selectedBoundary.getDays());
                editView.setStartTime(selectedBoundary.getStartTime().isEmpty() ? null : selectedBoundary.getStartTime());
                editView.setEndTime(selectedBoundary.getEndTime().isEmpty() ? null : selectedBoundary.getEndTime());
                DialogUtils.showSaveDialog(getSupportFragmentManager(), (materialDialog, action) -> {
                    if (selectedBoundary.applyEdits(editView)) {
                        materialDialog.dismiss();
                        updateBoundary(selectedBoundary);
                        hideTypeSpinner();
                    }
                }, getString(R.string._save), this, editView);
            }
        } else {
            // A new boundary without a name goes to saveNewBoundary, which shows the same save
            // dialog.
            if (TextUtils.isEmpty(newBoundary.getName())) {
                saveNewBoundary();
            } else {
                // The button shows the saving message before the dialog opens.
                actionButton.setText(getString(R.string.Geofence_saving_progress_message));
                final BoundaryEditView editView = new BoundaryEditView(this);
                editView.setName(getString(R.string.Geofence_boundry_title) + String.valueOf((limits != null ? limits.getBoundaries().size() : 0) + 1));
                DialogUtils.showSaveDialog(getSupportFragmentManager(), (materialDialog, action) -> {
                    if (newBoundary.applyEdits(editView)) {
                        materialDialog.dismiss();
                        createBoundary(newBoundary);
                        hideTypeSpinner();
                    }
                }, getString(R.string._save), this, editView);
            }
        }
    }

    /**
     * Turned off after the vehicle loads and back on after the map finishes rendering or a request
     * answers; startNewBoundary and corner taps check it.
     */
    private boolean canEdit = true;

    /**
     * Only the Finish label changes tag and visibility; other labels just set the text.
     */
    private void setButtonLabel(String label) {
        actionButton.setText(label);
        if (label.equalsIgnoreCase(getString(R.string.GeoFence_finish_button))) {
            actionButton.setTag(finishTag);
            // Finish shows only with three or more corners, so an outline can't close as a line or
            // a point.
            if (newBoundary != null && newBoundary.getPoints().size() >= 3)
                actionButton.setVisibility(View.VISIBLE);
            else
                actionButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks for the details of the new boundary, then creates it once applyEdits accepts them.
     */
    private void saveNewBoundary() {
        final BoundaryEditView editView = new BoundaryEditView(this);
        editView.setName(getString(R.string.Geofence_boundry_title) + String.valueOf((limits != null ? limits.getBoundaries().size() : 0) + 1));
        DialogUtils.showSaveDialog(getSupportFragmentManager(), (materialDialog, action) -> {
            if (newBoundary.applyEdits(editView)) {
                materialDialog.dismiss();
                actionButton.setText(getString(R.string.Geofence_saving_progress_message));
                createBoundary(newBoundary);
                hideTypeSpinner();
            }
        }, getString(R.string._save), this, editView);
    }

    /**
     * Vehicle marker, set to null whenever the map is cleared so the next icon adds a new marker
     * instead of updating a removed one.
     */
    private Marker vehicleMarker;
    /**
     * Corner markers of the outline being drawn, removed on each redraw and when the outline
     * closes.
     */
    private final ArrayList<Marker> pointMarkers = new ArrayList<>();

    /**
     * Returns null when the map isn't ready, which the caller stores as the current line.
     */
    private Polyline drawPath(TypedGeofences list) {
        if (googleMap != null) {
            // Old markers are removed first so each corner has exactly one marker.
            for (Marker marker : pointMarkers)
                marker.remove();
            pointMarkers.clear();
            PolylineOptions line = new PolylineOptions();
            for (int z = 0; z < list.size(); z++) {
                line.add(new LatLng(list.get(z).getLatitude(), list.get(z).getLongitude()));
                // Every corner but the newest gets the plain point marker; the newest gets
                // marker_geofence_start, both centered on the point.
                pointMarkers.add(googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(list.get(z).getLatitude(), list.get(z).getLongitude()))
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(z != list.size() - 1 ?
                                R.drawable.marker_geofence_point : R.drawable.marker_geofence_start))));
            }
            return googleMap.addPolyline(line.color(Color.WHITE).width(7));
        }
        return null;
    }

    /**
     * Centers on the vehicle at zoom 14 when both its coordinates are non-zero, or else fits all
     * boundaries with 150 px padding.
     */
    private void resetCamera() {
        if (googleMap != null) {
            if (getVehicle().getLatitude() != 0 && getVehicle().getLongitude() != 0) {
                CameraUpdate center =
                        CameraUpdateFactory.newLatLngZoom(
                                new LatLng(getVehicle().getLatitude(), getVehicle().getLongitude()), 14);
                googleMap.moveCamera(center);
            } else if (boundaries != null && boundaries.size() > 0) {
                CameraUpdate center =
                        CameraUpdateFactory.newLatLngBounds(computeAllBounds(), 150);
                googleMap.moveCamera(center);
            }
            // With more than three boundaries the list is taller than its three visible rows, so
            // the scrollbar is kept visible.
            if (boundaries.size() > 3) {
                boundaryList.setScrollbarFadingEnabled(false);
            } else {
                boundaryList.setScrollbarFadingEnabled(true);
            }
            progressView.setVisibility(View.GONE);
        }
        // Set even without a map, which reopens editing after the map-loaded callback.
        canEdit = true;
    }

    /**
     * Includes every point of every boundary plus the vehicle's position when it is non-zero;
     * LatLngBounds.Builder.build throws if nothing was included, so at least one point is needed.
     */
    private LatLngBounds computeAllBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (BoundaryItem boundary : boundaries) {
            for (Coords p : boundary.getPoints()) {
                builder.include(new LatLng(p.getLatitude(), p.getLongitude()));
            }
        }
        if (getVehicle().getLatitude() != 0 && getVehicle().getLongitude() != 0)
            builder.include(new LatLng(getVehicle().getLatitude(), getVehicle().getLongitude()));
        return builder.build();
    }

    /**
     * Bounds of one boundary's points; an empty list makes build throw.
     */
    private LatLngBounds computeBounds(TypedGeofences boundary) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (Coords c : boundary) {
            builder.include(new LatLng(c.getLatitude(), c.getLongitude()));
        }
        return builder.build();
    }

    /**
     * Rebuilds the map from the list, then resizes the panel to fit it; before the map is ready
     * only the panel and list update.
     */
    private void redrawBoundaries(List<BoundaryItem> list) {
        Log.d("map", "redraw");
        if (googleMap != null) {
            // clear removes every shape and marker, including the vehicle marker and any outline
            // being drawn.
            googleMap.clear();
            polygons.clear();
            vehicleMarker = null;
            for (BoundaryItem boundary : list) {
                // One polygon per boundary, keyed by id, so later selection can find and replace
                // it.
                polygons.put(boundary.getId(), MapUtils.drawBoundary(this, googleMap, boundary));
            }
            Vehicle vehicle = getVehicle();
            // Either non-zero coordinate passes here, but loadVehicleIcon places the marker only
            // when both are non-zero.
            if (vehicle.getLongitude() != 0 ||
                    vehicle.getLatitude() != 0)
                loadVehicleIcon(vehicle.getName(), vehicle.getPhotoUrl(), new LatLng(vehicle.getLatitude(), vehicle.getLongitude()));
        }

        // Panel height is 42 dp per row plus 60 dp, capped at three rows: 0 boundaries give 60 dp,
        // 2 give 144 dp, and 3 or more give 186 dp.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DimensionUtils.dpToPx(this, list.size() < 3 ? list.size() * 42 + 60 : 186));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.setLayoutParams(params);
        adapter.notifyDataSetChanged();
        boundaryList.invalidate();

    }

    /**
     * Restores the normal color of the current pick, then draws the given boundary in blue; null
     * only restores.
     */
    private void redrawSelected(BoundaryItem highlightedBoundary) {
        // Skips an empty selection, such as the fresh item set by startNewBoundary or after a
        // delete.
        if (selectedBoundary != null && selectedBoundary.getPoints().size() > 0) {
            polygons.get(selectedBoundary.getId()).remove();
            polygons.put(selectedBoundary.getId(), MapUtils.drawBoundary(this, googleMap, selectedBoundary));

        }
        if (highlightedBoundary != null) {
            polygons.get(highlightedBoundary.getId()).remove();
            polygons.put(highlightedBoundary.getId(), MapUtils.drawBoundary(this, googleMap, highlightedBoundary, R.color.blue));
        }
    }

    /**
     * Sends the edited boundary; on failure the button returns to Save so the user can retry.
     */
    private void updateBoundary(final BoundaryItem boundary) {
        spiceManager.execute(new UpdateLimitRequest(getVehicle().getId(), boundary), new RequestListener<LimitsResponse>() {
            @Override
            public void onRequestSuccess(LimitsResponse response) {
                handleResponse(response);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                actionButton.setText(getString(R.string._save));
                actionButton.setTag(saveTag);
                canEdit = true;
                ErrorHandler.handle(e, GeofenceActivity.this, "");
            }

            public void handleResponse(LimitsResponse response) {
                // An empty status message means success; any other message leaves the screen
                // unchanged.
                if (TextUtils.isEmpty(response.getStatus().getMessage())) {
                    actionButton.setText(getString(R.string.add));
                    actionButton.setTag(addTag);
                    instructionsText.setText(getResources().getString(R.string.boundary_press_add));
                    canEdit = true;
                    // The server's copy replaces every list entry with the same id, then the map
                    // is redrawn from the list.
                    BoundaryItem updated = (BoundaryItem) response.getLimit();
                    for (int i = 0; i < boundaries.size(); i++)
                        if (boundaries.get(i).getId().equals(updated.getId())) {
                            boundaries.set(i, updated);
                        }
                    redrawBoundaries(boundaries);
                }
            }
        });
    }

    /**
     * Sends the new boundary; on failure the drawn polygon stays and the button returns to Save.
     */
    private void createBoundary(BoundaryItem boundary) {
        spiceManager.execute(new CreateBoundaryRequest(getVehicle().getId(), boundary), new RequestListener<LimitsResponse>() {
            @Override
            public void onRequestSuccess(LimitsResponse response) {
                handleResponse(response);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                actionButton.setText(getString(R.string._save));
                actionButton.setTag(saveTag);
                canEdit = true;
                ErrorHandler.handle(e, GeofenceActivity.this, "");
            }

            // The drawing state resets on any answer; only an empty status message adds the
            // returned boundary, while a message is shown as a toast.
            public void handleResponse(LimitsResponse response) {
                // Removes the gray preview so the saved boundary is drawn only in its type color
                // by the redraw.
                drawingPolygon.remove();
                drawingPolygon = null;
                newBoundary = new BoundaryItem();
                actionButton.setText(getString(R.string.add));
                actionButton.setTag(addTag);
                instructionsText.setText(getResources().getString(R.string.boundary_press_add));
                canEdit = true;
                if (TextUtils.isEmpty(response.getStatus().getMessage())) {
                    boundaries.add((BoundaryItem) response.getLimit());
                    redrawBoundaries(boundaries);
                } else {
                    Toast.makeText(GeofenceActivity.this, response.getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Deletes the given boundary; a false result keeps it and shows a toast.
     */
    private void deleteBoundary(final BoundaryItem boundaryItem) {
        spiceManager.execute(new DeleteBoundaryRequest(getVehicle().getId(), boundaryItem), new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean aBoolean) {
                handleDeleted(aBoolean);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                ErrorHandler.handle(e, GeofenceActivity.this, "");
            }

            public void handleDeleted(Boolean aBoolean) {
                // On success the item leaves the list and the polygon map, the selection resets to
                // an empty item and the map redraws.
                if (aBoolean) {
                    boundaries.remove(boundaryItem);
                    polygons.remove(boundaryItem.getId());
                    adapter.notifyDataSetChanged();
                    selectedBoundary = new BoundaryItem();
                    hideTypeSpinner();
                    actionButton.setText(getString(R.string.add));
                    actionButton.setTag(addTag);
                    instructionsText.setText(getResources().getString(R.string.boundary_press_add));
                    canEdit = true;
                    redrawBoundaries(boundaries);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().
                            getString(R.string.message_impossible_to_delete), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Checks whether the segment from the last point to the new point crosses any earlier edge.
    private boolean wouldCross(TypedGeofences list, LatLng point) {
        // The edge ending at the last point is skipped because it shares that point with the new
        // segment and would always count as touching; with points A, B, C, D and new point E, only
        // AB and BC are tested against DE.
        for (int i = 0; i < list.size() - 2; i++) {
            // The new segment runs from the last listed point to the given point.
            if (segmentsIntersect(list.get(i), list.get(i + 1), list.get(list.size() - 1), new Coords(point.latitude, point.longitude))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orientation test: the segments cross when each one's ends lie on opposite sides of the
     * other; collinear touching is handled by the onSegment checks below.
     */
    private boolean segmentsIntersect(Coords p1, Coords q1, Coords p2, Coords q2) {
        double o1 = orientation(p1, q1, p2);
        double o2 = orientation(p1, q1, q2);
        double o3 = orientation(p2, q2, p1);
        double o4 = orientation(p2, q2, q1);
        // Different orientations on both pairs mean a proper crossing.
        if (o1 != o2 && o3 != o4)
            return true;
        // A zero orientation means three points are collinear, so they touch only if the middle
        // point lies within the other two's range.
        if (o1 == 0 && onSegment(p1, p2, q1)) return true;
        if (o2 == 0 && onSegment(p1, q2, q1)) return true;
        if (o3 == 0 && onSegment(p2, p1, q2)) return true;
        return o4 == 0 && onSegment(p2, q1, q2);
    }

    /**
     * Sign of the cross product, with longitude as x and latitude as y: 0 for collinear, 1 for one
     * turn direction and 2 for the other.
     */
    private int orientation(Coords p, Coords q, Coords r) {
        double val = (q.getLongitude() - p.getLongitude()) * (r.getLatitude() - q.getLatitude()) -
                (q.getLatitude() - p.getLatitude()) * (r.getLongitude() - q.getLongitude());
        // Only an exact zero counts as collinear.
        if (val == 0) return 0;
        return (val > 0) ? 1 : 2;
    }

    /**
     * True when q lies inside the bounding box of p and r; only meaningful once the three points
     * are known to be collinear.
     */
    private boolean onSegment(Coords p, Coords q, Coords r) {
        return q.getLatitude() <= Math.max(p.getLatitude(), r.getLatitude()) && q.getLatitude() >= Math.min(p.getLatitude(), r.getLatitude()) &&
                q.getLongitude() <= Math.max(p.getLongitude(), r.getLongitude()) && q.getLongitude() >= Math.min(p.getLongitude(), r.getLongitude());
    }

    /**
     * Listeners are wired right away, while map setup waits for the vehicle, whose position the
     * camera and marker need.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = MapUtils.initMap(this, googleMap);
        // Loads the vehicle from local storage; without it the map-loaded setup never runs.
        spiceManager.execute(new VehicleLocalRequest(vehicleId), new RequestListener<Vehicle>() {
            @Override
            public void onRequestSuccess(Vehicle vehicle) {
                handleVehicle(vehicle);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                ErrorHandler.handle(e, GeofenceActivity.this, "");
            }

            public void handleVehicle(Vehicle vehicle) {
                setCrashVehicle(vehicle);
                // googleMap may be null if MapUtils.initMap returned null, in which case setup is
                // skipped.
                if (GeofenceActivity.this.googleMap != null)
                    setupMap();
                redrawBoundaries(boundaries);
                // Editing stays off until the map-loaded callback calls resetCamera.
                canEdit = false;
            }
        });
        setupListeners();
    }

    /**
     * Builds the vehicle marker from its photo plus a name label; nothing is placed when either
     * coordinate is 0.
     */
    private void loadVehicleIcon(final String name, String url, LatLng coords) {
        if (coords.latitude != 0 && coords.longitude != 0)
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // If the photo fails to load, the marker shows the name label alone.
                    placeVehicleMarker(BitmapDescriptorFactory.fromBitmap(DimensionUtils.addLabel(null, name)), coords);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    // Labelling runs on a background thread, and the marker is placed when it
                    // finishes.
                    new IconLoadTask(name, coords).execute(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
    }

    /**
     * The first call adds the marker at coords; later calls only swap the icon and leave its
     * position unchanged.
     */
    private void placeVehicleMarker(BitmapDescriptor icon, LatLng coords) {
        if (googleMap != null) {
            if (vehicleMarker == null)
                vehicleMarker = googleMap.addMarker(new MarkerOptions()
                        .position(coords).icon(icon));
            else
                vehicleMarker.setIcon(icon);
        }
    }

    /**
     * Adds the name label to the loaded photo in the background, then places the marker on the UI
     * thread.
     */
    private class IconLoadTask extends AsyncTask<Bitmap, Void, Bitmap> {

        final String iconName;
        final LatLng position;

        IconLoadTask(String name, LatLng latLng) {
            iconName = name;
            position = latLng;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            return decorateIcon(bitmaps);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showIcon(bitmap);
        }

        /**
         * Runs off the UI thread; uses the first bitmap passed to execute.
         */
        protected Bitmap decorateIcon(Bitmap... bitmaps) {
            Bitmap iconBitmap = bitmaps[0];
            iconBitmap = DimensionUtils.addLabel(iconBitmap, iconName);
            return iconBitmap;
        }

        /**
         * Runs on the UI thread after decorateIcon.
         */
        protected void showIcon(Bitmap iconBitmap) {
            // A null result falls back to a label-only icon, matching the load-failure path.
            if (iconBitmap == null)
                iconBitmap = DimensionUtils.addLabel(iconBitmap, iconName);

            placeVehicleMarker(BitmapDescriptorFactory.fromBitmap(iconBitmap), position);
            super.onPostExecute(iconBitmap);
        }
    }

    /**
     * List rows read the shared boundaries list, so notifyDataSetChanged after each list change
     * keeps the rows current.
     */
    private class BoundaryAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        BoundaryAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * A null list counts as empty.
         */
        public int getCount() {
            return boundaries != null ? boundaries.size() : 0;
        }

        public Object getItem(int position) {
            return boundaries.get(position);
        }

        /**
         * Positions serve as ids because boundaries are read by index.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row shows the name followed by the type label, reusing convertView when one is
         * given.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.boundary_list_item, parent, false);
            }
            BoundaryItem b = boundaries.get(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(b.getName() + ", " + getString(b.getBoundaryType().getLabelRes()));
            return convertView;
        }

    }
}
